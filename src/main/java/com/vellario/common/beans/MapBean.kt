package com.vellario.common.beans

/**
 * 轨迹点
 */
class MapBean {
    var latitude: Double = 0.0         //纬度
    var longitude: Double = 0.0        //经度
    var createTime: String? = null     //定位时间 yyyy-MM-dd HH:mm:ss
}
