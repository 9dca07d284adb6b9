/*
 * Serializable waybill payload that bundles item ids, nested bill lists, photo references, a
 * position and subsidy costs.
 */
package com.vellario.common.beans

import java.io.Serializable

class SubmitWaybillBean : Serializable {
    private val serialVersionUID: Long = 956L
    var id: String? = null   //运单id
    var orderItemIds: List<String> = arrayListOf<String>()    //子订单id列表
    var sendBillList: List<List<SendBillBean>> = arrayListOf<List<SendBillBean>>() //发运计量单信息
    var images: List<String> = arrayListOf<String>()       //发货磅单照片
    /**
     * Coordinates default to 0.0, so an unset position cannot be told apart from a real point at
     * 0, 0.
     */
    var longitude: Double = 0.0   //经度
    var latitude: Double = 0.0   //纬度
    var costList: List<SubmitSubsidyBean> = arrayListOf<SubmitSubsidyBean>()   //补贴费用
}
