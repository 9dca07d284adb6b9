/*
 * Holds one goods line for evaluating a delivered waybill. It covers ordered, sent, received and
 * damaged quantities, the unit, the receiver, an existing evaluation score and the receipt image.
 * getGoodsContent combines name, quantity and unit into one display string.
 */
package com.vellario.common.beans

class WaybillEvaluationBean {
    var receiveName: String? = null                         //收货联系人
    var receiveTel: String? = null                          //收货人电话
    var receiveBillTime: String? = null                    //收货日期
    var receiveAllAddress: String? = null                   //收货地址
    var receiveClientAddressName: String? = null            //收货地址 仓库
    var goods: String? = null
    var goodsName: String? = null                           //商品名称
    var goodsNum: Double = 0.0                       //订单数
    var sendGoodsNum: Double = 0.0                   //发货数
    var receiveGoodsNum: Double = 0.0                //收货数
    var damageGoodsNum: Double = 0.0                 //破损数
    var goodsUnit: String? = null                           //单位
    var orderItemId: String? = null
    var myself = false                    //是否是自己


    var evaluation: EvaluationPointBean? = null              //已经评价的分数
    var receiveImage: String? = null      //签收单
    /**
     * Concatenates name, quantity and unit with no separators. The sent count is used when above
     * zero, otherwise the ordered count. Example: "Rice", sendGoodsNum 5.0, unit "bag" gives
     * "Rice5.0bag". A null name or unit is appended as "null".
     */
    fun getGoodsContent(): String {


        var buffer = StringBuffer()
        buffer.append(goodsName)

        if (sendGoodsNum > 0.0) {
            buffer.append(sendGoodsNum)
        } else {
            buffer.append(goodsNum)
        }
        buffer.append(goodsUnit)


        return String(buffer)
    }
}
