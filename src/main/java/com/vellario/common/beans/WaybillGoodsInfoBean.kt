/*
 * Mutable holder for one goods line of a waybill: the goods name, sent, received and damaged
 * quantities, receiver contact and region codes, send region codes, bill times, carrier price,
 * images, send bills and an evaluation. Every field has a default, so an unset value reads as
 * null, 0.0 or false.
 */
package com.vellario.common.beans

class WaybillGoodsInfoBean {
    var orderItemId: String? = null
    //货物名称
    var goods: String? = null
    //发货数量
    var sendGoodsNum: Double = 0.0
    //收货数量
    var receiveGoodsNum: Double = 0.0
    //货物单位
    var goodsUnit: String? = null

    var receiveName: String? = null
    var receiveTel: String? = null
    var receiveCityCode: String? = null
    var receiveDistricCode: String? = null
    var receiveClientAddressName: String? = null
    var receiveAllAddress: String? = null
    var receiveProvinceCode: String? = null

    var sendGoods: String? = null
    var driverReceiveBillTime: String? = null

    var receiveBillTime: String? = null
    var carrierPrice: Double = 0.0

    var mySelf:Boolean = false

    var carNum: String? = null

    var sendBillList:List<SendBillBean>? = null

    /**
     * sendImage and receiveImage start as null rather than empty, so a caller must assign a list
     * before adding images to it.
     */
    var sendImage:MutableList<UploadFileBean>? = null
    var receiveImage:MutableList<UploadFileBean>? = null

    var evaluation:EvaluationPointBean? = null

    var sendProvinceCode: String? = null
    var sendCityCode: String? = null
    var sendDistrictCode: String? = null

    var damageGoodsNum: Double = 0.0//损坏数量
    var serialNumber: String? = null//运单编号



}
