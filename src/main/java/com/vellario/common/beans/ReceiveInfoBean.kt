package com.vellario.common.beans

import java.util.ArrayList

/*
* 托运中收货信息的有装车跟未装车状态数据
* */
class ReceiveInfoBean {
    /**
     * 货物类型名称
     */
    var goodsTypeName: String? = null
    /**
     * 货物类型id
     */
    var goodsTypeId: String? = null
    /**
     * 货物名称
     */
    var goodsName: String? = null
    /**
     * 数量
     */
    var goodsNum = 0.0
    /**
     * 数量单位
     */
    var goodsUnit: String? = null
    /**
     * 收货地址
     */
    var address: AddressBean? = null
    /**
     * 是否有进行中任务
     */
    var isHasTask = false
    /**
     * 是否主线
     */
    var isMain = 0
    /**
     * 货物种类
     */
    var listType: MutableList<KeyValueBean> = ArrayList()
    /**
     * 货物单位
     */
    var listUnit: MutableList<UnitBean> = ArrayList()

    // Callers also write isHasTask and isMain as hasTask and main; these serve them under other JVM names.
    var hasTask: Boolean
        @JvmName("hasTaskOf") get() = isHasTask
        @JvmName("assignHasTask") set(value) {
            isHasTask = value
        }

    var main: Int
        @JvmName("mainOf") get() = isMain
        @JvmName("assignMain") set(value) {
            isMain = value
        }
}
