/*
 * Holds an order item id, an images string and a list of send bills.
 */
package com.vellario.common.beans

class InputPickUpBean {
    var orderItemId: String? = null //ID
    var images: String? = null //图片
    var sendBillList: List<SendBillBean>? = null //运单列表
}
