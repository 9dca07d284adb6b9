/*
 * Loads one waybill's detail for the current user type and turns it into a labelled list of rows
 * for display. A caller sets waybillId and then calls loadData. On success the raw WaybillBean
 * goes to infoValue, and disposeWaybillInfo builds the tag/value rows published through
 * waybillInfo. A missing waybill or a failed request is reported through the inherited errorValue,
 * so observers get either both data values or an error, never a mix.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.R
import com.vellario.common.beans.TagValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.beans.WaybillDetailBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.common.ui.waybill.viewmodel.InfoVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.SharedUtil

class InfoVMImpl : BaseViewModel(), InfoVM {

    private val mModule = getModule(IWaybillModule::class.java)
    val infoValue = MutableLiveData<WaybillBean>()
    val waybillInfo = MutableLiveData<List<TagValueBean>>()
    /**
     * Read once when the view model is created, defaulting to 1 when nothing is stored; it is sent
     * with the detail request and decides the billing rows, so a later change to the stored type
     * does not affect this instance.
     */
    private var userType = SharedUtil.getInt("user_type", 1)
    /**
     * The request uses whatever this holds at the moment loadData runs, so it must be assigned
     * before that call.
     */
    var waybillId = ""

    override fun loadData() {
        mModule.detail(userType, waybillId).enqueue(object :
            ModuleCallback<BaseResponse<WaybillDetailBean>>() {
            override fun onSuccess(t: BaseResponse<WaybillDetailBean>) {
                // The response data and its orderWaybill must both be present; if either is
                // missing the result is reported as a load failure with a fixed message, not shown
                // as an empty detail.
                if (t.data?.orderWaybill != null) {
                    infoValue.value = t.data!!.orderWaybill!!
                    disposeWaybillInfo(t.data!!.orderWaybill!!)
                } else {
                    errorValue.value =
                        LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value =
                    LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    /**
     * 处理信息
     * @param info WaybillBean
     */
    private fun disposeWaybillInfo(info: WaybillBean) {
        // Rows keep a fixed order: ten for user types 1 to 4 and eight for any other type, where
        // the two billing rows are skipped; each call replaces waybillInfo with a new list.
        val list = mutableListOf<TagValueBean>()
        list.add(TagValueBean().apply {
            tag = "运单编号"
            value = info.waybillNo
        })
        list.add(TagValueBean().apply {
            tag = "客户"
            value = info.clientName
        })
        list.add(TagValueBean().apply {
            tag = "派单时间"
            value = info.createTime
        })
        list.add(TagValueBean().apply {
            tag = "承运人"
            value = info.carrierName + "\t" + info.carrierTel
        })
        list.add(TagValueBean().apply {
            tag = "车牌号"
            value = info.camionPlateNo
        })
        list.add(TagValueBean().apply {
            tag = "司机"
            value = info.driverName + "\t" + info.driverTel
        })
        // Billing rows are only shown for user types 1 to 4
        if (userType == 1 || userType == 2 || userType == 3 || userType == 4) {
            list.add(TagValueBean().apply {
                tag = "计费方式"
                value = info.carrierPaymentMethodName
            })
            list.add(TagValueBean().apply {
                tag = "计算运费（估）"
                // Rounds to two decimals and adds the currency suffix, e.g. 1234.5 becomes
                // "1234.50元"; the row is flagged to use the accent colour.
                value = String.format("%.2f元", info.carrierTotalPrice)
                isOtherColor = true
                colorRes = R.color.colorAccent
            })
        }
        list.add(TagValueBean().apply {
            tag = "提货时间要求"
            value = info.requireSendTime
        })
        list.add(TagValueBean().apply {
            tag = "签收时间要求"
            value = info.requireReceiveTime
        })
        waybillInfo.value = list
    }
}
