/*
 * Holds one bill's waybill, driver, route and money fields and turns them into TagValueBean
 * label/value rows for display. The private content getter builds the opening rows.
 * estimateFreight and unReconciliation each start from those rows and append their own, while
 * clientContent builds its item rows separately using client prices. Each getter builds a new list
 * on every read, so appending to one never changes what the next read returns. Every row gets the
 * subtitle color, and in the three public lists the waybill-number row comes last with a
 * right-arrow icon.
 */
package com.vellario.common.beans

import com.vellario.common.R

class BillBean {
    var id: String? = null

    //订单号
    var orderWaybillNo: String? = null

    //司机手机号
    var driverTel: String? = null

    //司机名称
    var driverName: String? = null

    //车牌号
    var camionPlateNo: String? = null

    /**
     * Withholding, subsidy and other adjustments are printed with two decimals in unReconciliation
     * and clientContent, and each has its own sign handling.
     */
    var amountPay: Double = 0.0
    var withholdMoney: Double = 0.0
    var subsidyMoney: Double = 0.0
    var otherMoney: Double = 0.0

    //发货站名称
    var sendSimpleAddress: String? = null

    //达货站名称
    var receiveSimpleAddress: String? = null

    var sendCheckInTime: String? = null

    //计费方式
    var paymentModeName: String? = null

    //计费方式
    var carrierPaymentMethod: Int = 0

    //订单状态
    var status: Int = 1

    //订单状态名
    var statusName: String? = null

    //账单类型名
    var costStatusName: String? = null

    //计费方式
    var carrierPaymentMethodName: String? = null

    //运单收货信息
    var items: List<ReceiveGoodsInfoBean>? = null

    //收货信息
    private val content: MutableList<TagValueBean>
        get() {
            // Starts with the billing-method row, then adds one row per item when items is
            // non-null; a null or empty items list leaves just that one row.
            val list: MutableList<TagValueBean> =
                ArrayList<TagValueBean>()
            val tag0 = TagValueBean()
            tag0.tag = "计费方式"
            tag0.value = carrierPaymentMethodName
            tag0.isTagColor = true
            tag0.tagColorRes = R.color.colorSubTitle
            list.add(tag0)
            if (items != null) {
                for (i in items!!.indices) {
                    val payMoney = items!![i]
                    val tagValueBean =
                        TagValueBean()
                    // An item with no goods name falls back to the label 货物, and a missing unit
                    // adds an empty string rather than the text null.
                    tagValueBean.tag = payMoney.goodsName ?: "货物"
                    var value =
                        payMoney.sendGoodsNum.toString() + (payMoney.goodsUnit ?: "")

                    //carrierPaymentMethod 计费方式 0正常运费
                    if (carrierPaymentMethod == 0) { //正常运费
                        // Only method 0 shows a unit price: a quantity printing as 10, unit 吨 and
                        // carrier price 50.0 give 10吨*50.0元, while any other method shows just
                        // 10吨.
                        value = value + "*" + payMoney.carrierPrice
                            .toString() + "元"
                    }
                    tagValueBean.value = value
                    tagValueBean.isTagColor = true
                    tagValueBean.tagColorRes = R.color.colorSubTitle
                    list.add(tagValueBean)
                }
            }

            return list
        }

    //预估运费
    val estimateFreight: MutableList<TagValueBean>
        get() {
            // content hands back a new list, so adding the waybill row here does not leak into
            // unReconciliation or later reads.
            val list: MutableList<TagValueBean> = content
            val tag3 = TagValueBean()
            tag3.tag = "运单编号"
            tag3.value = orderWaybillNo
            tag3.isTagColor = true
            tag3.tagColorRes = R.color.colorSubTitle
            tag3.isRightIcon = true
            tag3.rightIcon = R.mipmap.icon_right_arrow_black
            list.add(tag3)
            return list
        }

    //未对账运费
    val unReconciliation: MutableList<TagValueBean>
        get() {
            // Starts from a new list of the billing-method and item rows, then appends the totals
            // block and the waybill row in display order.
            val list: MutableList<TagValueBean> = content

            val tag0 = TagValueBean()
            tag0.tag = "计算运费"
            // Prints with two decimals, so a carrierTotalPrice of 1234.5 shows as 1234.50元.
            tag0.value = String.format("%1.2f元", carrierTotalPrice)
            tag0.isTagColor = true
            tag0.tagColorRes = R.color.colorSubTitle
            list.add(tag0)

            val tag1 = TagValueBean()
            tag1.tag = "扣款"
            // The minus is literal text in the format, so a withholdMoney of 12.5 prints as
            // -12.50元.
            tag1.value = String.format("-%1.2f元", withholdMoney)
            tag1.isTagColor = true
            tag1.tagColorRes = R.color.colorSubTitle
            list.add(tag1)

            val tag2 = TagValueBean()
            tag2.tag = "补贴"
            tag2.value = String.format("+%1.2f元", subsidyMoney)
            tag2.isTagColor = true
            tag2.tagColorRes = R.color.colorSubTitle
            list.add(tag2)

            val tag3 = TagValueBean()
            tag3.tag = "其他调整"
            // Zero or positive values get an explicit plus, so 3 prints +3.00元; a negative value
            // already carries its minus, so -3 prints -3.00元 rather than +-3.00元.
            tag3.value =
                if (otherMoney >= 0) String.format("+%1.2f元", otherMoney) else String.format(
                    "%1.2f元",
                    otherMoney
                )
            tag3.isTagColor = true
            tag3.tagColorRes = R.color.colorSubTitle
            list.add(tag3)

            val tag4 = TagValueBean()
            tag4.tag = "运单编号"
            tag4.value = orderWaybillNo
            tag4.isTagColor = true
            tag4.tagColorRes = R.color.colorSubTitle
            tag4.isRightIcon = true
            tag4.rightIcon = R.mipmap.icon_right_arrow_black
            list.add(tag4)
            return list
        }

    //货主收货信息
    val clientContent: MutableList<TagValueBean>
        get() {
            // Unlike content, this list starts empty with no billing-method row and prices each
            // item with clientPrice instead of carrierPrice.
            val list: MutableList<TagValueBean> =
                ArrayList<TagValueBean>()
            if (items != null) {
                for (i in items!!.indices) {
                    val payMoney = items!![i]
                    val tagValueBean =
                        TagValueBean()
                    tagValueBean.tag = payMoney.goodsName ?: "货物"
                    var value =
                        payMoney.sendGoodsNum.toString() + (payMoney.goodsUnit ?: "")

                    //carrierPaymentMethod 计费方式 0正常运费
                    if (carrierPaymentMethod == 0) { //正常运费
                        value = value + "*" + payMoney.clientPrice
                            .toString() + "元"
                    }
                    tagValueBean.value = value
                    tagValueBean.isTagColor = true
                    tagValueBean.tagColorRes = R.color.colorSubTitle
                    list.add(tagValueBean)
                }
            }

            val tag0 = TagValueBean()
            tag0.tag = "计算运费"
            // Uses clientTotalPrice where unReconciliation uses carrierTotalPrice; the deduction,
            // subsidy and adjustment rows after it match that getter.
            tag0.value = String.format("%1.2f元", clientTotalPrice)
            tag0.isTagColor = true
            tag0.tagColorRes = R.color.colorSubTitle
            list.add(tag0)

            val tag1 = TagValueBean()
            tag1.tag = "扣款"
            tag1.value = String.format("-%1.2f元", withholdMoney)
            tag1.isTagColor = true
            tag1.tagColorRes = R.color.colorSubTitle
            list.add(tag1)

            val tag2 = TagValueBean()
            tag2.tag = "补贴"
            tag2.value = String.format("+%1.2f元", subsidyMoney)
            tag2.isTagColor = true
            tag2.tagColorRes = R.color.colorSubTitle
            list.add(tag2)

            val tag3 = TagValueBean()
            tag3.tag = "其他调整"
            tag3.value =
                if (otherMoney >= 0) String.format("+%1.2f元", otherMoney) else String.format(
                    "%1.2f元",
                    otherMoney
                )
            tag3.isTagColor = true
            tag3.tagColorRes = R.color.colorSubTitle
            list.add(tag3)

            val tag4 = TagValueBean()
            tag4.tag = "运单编号"
            tag4.value = orderWaybillNo
            tag4.isTagColor = true
            tag4.tagColorRes = R.color.colorSubTitle
            tag4.isRightIcon = true
            tag4.rightIcon = R.mipmap.icon_right_arrow_black
            list.add(tag4)
            return list
        }
    /**
     * Read by unReconciliation and clientContent respectively; both start at 0.0, so an unset
     * total prints as 0.00元.
     */
    var carrierTotalPrice: Double = 0.0
    var clientTotalPrice: Double = 0.0
}
