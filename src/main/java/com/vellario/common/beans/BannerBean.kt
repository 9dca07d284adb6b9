package com.vellario.common.beans

/**
 * 轮播图
 */
class BannerBean {
    var name: String? = null           //标题
    var image: String? = null          //图片地址
    var url: String? = null            //跳转链接
}
