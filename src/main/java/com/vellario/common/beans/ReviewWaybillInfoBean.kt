/*
 * One consignee line of a reviewed waybill, including contact, goods, send number, whole-number
 * quantity, image and address.
 */
package com.vellario.common.beans

class ReviewWaybillInfoBean{

    var receiveName: String? = null

    var receiveTel: String? = null

    var goods: String? = null

    var sendNo: String? = null

    var sendGoodsNum: Int = 0

    var sendImage: String? = null

    var orderItemid: String? = null

    var receiveAllAddress: String? = null
}
