package com.vellario.common.beans

/**
 * Holds the order form's input. The list fields start empty rather than null, so callers can add
 * entries without checks.
 */
class InputOrderBean {
    //是否从申请返点跳转
    var isFromTask:Boolean = false

    // Callers also write the flag as fromTask; this serves them under other JVM names.
    var fromTask: Boolean
        @JvmName("fromTaskOf") get() = isFromTask
        @JvmName("assignFromTask") set(value) {
            isFromTask = value
        }

    //返点申请的时候跳转的
    var task: ClientTaskBean? = null

    //业务ID
    var businessId: String? = null

    //业务名称
    var businessName: String? = null

    //客户ID
    var clientId: String? = null

    //客户名称
    var clientName: String? = null

    //客户货物类型
    var goodsTypeOfClient: String? = null

    //客户货物名称
    var goodsNameOfClient: String? = null

    //客户货物类型名称
    var goodsTypeNameOfClient: String? = null

    //时间
    var orderTime: String? = null
    /**
     * These times are plain strings, and no format is enforced here.
     */
    var pickUpTime: String? = null
    var returnTime: String? = null
    var deliveryTime: String? = null

    //地址
    var sendAddress: AddressBean? = null

    //收货地址列表
    var receiveList: MutableList<ReceiveInfoBean> = mutableListOf()


    //主收货地址
    var mainAddress: ReceiveInfoBean? = null


    //货物类型
    var listGoodsType: MutableList<KeyValueBean> = mutableListOf()


    //货物单位
    var listGoodsUnit: MutableList<UnitBean> = mutableListOf()
}
