/*
 * Carries a shipper's pickup details: payment method and total price, driver and vehicle, the send
 * location as names and codes, and the goods lines in list.
 */
package com.vellario.common.beans

class WaybillPickUpInfoBean {
    //货主id
    var id: String? = null
    //货主环信账号
    var easemobId: String? = null
    /**
     * The Int method code and its display name are separate fields that nothing here keeps in
     * step.
     */
    var carrierPaymentMethod: Int = 0
    var carrierPaymentMethodName: String? = null
    var carrierTotalPrice: Double = 0.0
    //车牌号
    var plateNo: String? = null
    //司机id
    var driverId: String? = null
    //司机姓名
    var driverName: String? = null

    var driverTel: String? = null
    //发货地名称
    var sendProvinceName: String? = null
    var sendCityName: String? = null
    var sendDistrictName: String? = null
    //发货地编号
    var sendProvinceCode: String? = null
    var sendCityCode: String? = null
    var sendDistrictCode: String? = null

    var list: MutableList<WaybillGoodsInfoBean>? = null

}
