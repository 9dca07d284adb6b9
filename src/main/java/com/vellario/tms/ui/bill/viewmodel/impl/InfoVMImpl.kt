/*
 * Turns a bill summary into an ordered list of label and value rows and posts the finished list to
 * listValue in a single update. The user type, read from shared preferences with 1 as the default,
 * decides which bill number is shown and whether the payment rows are added. A null info still
 * produces the rows, with the waybill count shown as 0.
 */
package com.vellario.tms.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.BillCollectVOBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.R
import com.vellario.tms.ui.bill.viewmodel.IInfoVM
import com.qcloud.qclib.utils.SharedUtil

class InfoVMImpl : BaseViewModel(), IInfoVM
{
    val listValue: MutableLiveData<List<TagValueBean>> = MutableLiveData()

    override fun initData(info: BillCollectVOBean?)
    {
        val userType: Int = SharedUtil.getInt("user_type", 1)

        var list = ArrayList<TagValueBean>()

        var valBean = TagValueBean()
        valBean.tag = "账单编号"
        // user type 7 shows the client bill number, every other type the carrier bill number
        valBean.value = if (userType == 7) info?.clientBillNo else info?.carrierBillNo
        list.add(valBean)

        valBean = TagValueBean()
        valBean.tag = "生成时间"
        valBean.value = info?.createTime
        list.add(valBean)

        valBean = TagValueBean()
        valBean.tag = "应收运费"
        // Each of the three money rows is formatted to two decimal places, followed by the
        // currency unit, and flagged to use the accent colour. For example, 12.5 becomes 12.50
        // followed by the unit.
        valBean.value = String.format("%1.2f元", info?.amountPay)
        valBean.isOtherColor = true
        valBean.colorRes = R.color.colorAccent
        list.add(valBean)

        valBean = TagValueBean()
        valBean.tag = "已收运费"
        valBean.value = String.format("%1.2f元", info?.paidMoney)
        valBean.isOtherColor = true
        valBean.colorRes = R.color.colorAccent
        list.add(valBean)

        valBean = TagValueBean()
        valBean.tag = "剩余运费"
        valBean.value = String.format("%1.2f元", info?.remainderMoney)
        valBean.isOtherColor = true
        valBean.colorRes = R.color.colorAccent
        list.add(valBean)

        valBean = TagValueBean()
        valBean.tag = "所含运单"
        // A missing count is shown as 0 rather than null.
        valBean.value = (info?.count ?: 0).toString()
        list.add(valBean)

        // Payment rows are added only for user types other than 7.
        if ( userType != 7 ){
            valBean = TagValueBean()
            valBean.tag = "收款方式"
            valBean.value = info?.paymentModeName
            list.add(valBean)

            // Payment mode 1 adds a card number row. The null check lets the smart cast read
            // cardNo directly.
            if ( info != null && info.paymentMode == 1 ){
                valBean = TagValueBean()
                valBean.tag = "银行卡号"
                valBean.value = info.cardNo
                list.add(valBean)
            }
        }

        listValue.value = list
    }
}
