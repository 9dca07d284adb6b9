/*
 * Holds one received-goods order line (goods, quantities, prices, consignee, address, and image
 * and time fields) and builds display strings from them. The derived properties are recomputed on
 * every read from the fields last assigned, so they need no call order. sendGoodsAndPrice also
 * reads a stored user_type setting.
 */
package com.vellario.common.beans

import com.qcloud.qclib.utils.SharedUtil

/*
* 收货订单详细信息
* */
class ReceiveGoodsInfoBean {

    var id: String? = null

    var monitoringPoint: Boolean = false

    var goodsType: String? = null

    var goodsTypeName: String? = null

    var goodsName: String? = null

    var goodsUnit: String? = null

    var goodsNum: Double = 0.0

    var damageGoodsNum: Double = 0.0

    var receiveGoodsNum: Double = 0.0 //收货数量

    var freight: Double = 0.0 //运费

    var carrierPrice: Double = 0.0 //承运价

    var clientPrice: Double = 0.0 //收费价

    var goodsPrice: Double = 0.0 // 货值

    var receiveClientAddressId: String? = null

    var receiveClientAddressName: String? = null

    var serialNumber: String? = null

    var sendNo: String? = null

    var goods: String? = null

    var sendGoods: String? = null

    var sendGoodsNum: Double = 0.0 //子单提货数量

    /**
     * The getter returns an empty string while no name is set, so readers never see null;
     * receiveTel below does the same.
     */
    var receiveName: String? = null

        get() = if (field == null) "" else field
    var receiveTel: String? = null

        get() = if (field == null) "" else field

    var receiveProvince: String? = null

    var receiveProvinceCode: String? = null

    var receiveCity: String? = null

    var receiveCityCode: String? = null

    var receiveDistric: String? = null

    var receiveDistricCode: String? = null

    var receiveAllAddress: String? = null

    var receiveSimpleAddress: String? = null

    var receviceImage: String? = null

    var receiveBillTime: String? = null

    var driverReceiveBillTime: String? = null

    var clientTotalPrice: Double = 0.0 //收费总价

    var carrierTotalPrice: Double = 0.0 //承运商总价

    var sendImage: String? = null

    var qrcode: String? = null

    val pickupNumber :String
        get(){
            // Shows the sent quantity when it is positive and otherwise the ordered quantity, with
            // the unit appended. For example, sendGoodsNum 0.0, goodsNum 5.0 and unit "box" give
            // "5.0box".
            return if (sendGoodsNum > 0)
                sendGoodsNum.toString() + (goodsUnit ?: "")
            else
                goodsNum.toString() + (goodsUnit ?: "")
        }

    var isShowFreight: Boolean = true

    /**
     * 货物数量，价格
     */
    val priceContent: String
        get() {
            // Builds the quantity, then adds the carrier price only when it is positive. For
            // example, goodsNum 12.0, unit "t" and carrierPrice 35.5 give "12.0t，¥35.50/t"; with
            // carrierPrice 0 the result is just "12.0t".
            var buffer = StringBuffer()
            buffer.append(goodsNum)
            buffer.append(goodsUnit ?: "")
            if (carrierPrice > 0) {
                buffer.append("，")
                buffer.append(String.format("¥%.2f/%s", carrierPrice, goodsUnit ?: ""))
            }
            return buffer.toString()
        }

    /**
     * 货物名称、提货数量描述
     */
    val sendGoodsAndPrice: String?
        get() {
            // The user type is read through SharedUtil and defaults to 1. Types 1 to 4 get the
            // carrier price appended after two tabs. Any other type gets sendGoods unchanged,
            // which may be null.
            var type = SharedUtil.getInt("user_type", 1)
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                var buffer = StringBuffer()
                buffer.append(sendGoods)
                if (carrierPrice > 0) {
                    buffer.append("\t\t")
                    buffer.append(String.format("%.2f元/%s", carrierPrice, goodsUnit ?: ""))
                }
                return buffer.toString()
            } else
                return sendGoods
        }
}
