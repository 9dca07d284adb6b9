/*
 * Carries signing data for a waybill: the send region as codes and names, a delivery time kept as
 * a string, and goods lines reusing WaybillGoodsInfoBean.
 */
package com.vellario.common.beans

class WaybillSignInfoBean {
    var id: String? = null
    var sendProvinceCode: String? = null
    var sendCityCode: String? = null
    var sendDistrictCode: String? = null

    var sendProvinceName: String? = null
    var sendCityName: String? = null
    var sendDistrictName: String? = null
    //送达时间
    var driverReceiveBillTime: String? = null

    var list: MutableList<WaybillGoodsInfoBean>? = null
}
