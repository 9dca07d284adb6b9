/*
 * Fetches subsidy data and submits a JSON string through the waybill module, reporting results
 * through LiveData fields that observers watch. loadSubsidyType fills the fixed three-entry option
 * list before it publishes the fetched SubsidyBean, so observers of projectValue find
 * listSubsidyType already set. submit posts the string to the review pick-up call and turns either
 * callback into a LoadResBean.
 */
package com.vellario.dispatch.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubsidyBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.SubsidyType
import com.vellario.common.module.IWaybillModule
import com.vellario.dispatch.ui.waybill.viewmodel.IConfirmCostVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import org.json.JSONObject

class ConfirmCostVMImpl : BaseViewModel(), IConfirmCostVM {
    private val mModule = getModule(IWaybillModule::class.java)
    val listSubsidyType = MutableLiveData<List<KeyValueBean>>()
    val projectValue = MutableLiveData<SubsidyBean>()
    val submitRes = MutableLiveData<LoadResBean>()

    override fun loadSubsidyType() {
        mModule.getSubsidyType().enqueue(object : ModuleCallback<BaseResponse<SubsidyBean>>() {
            override fun onSuccess(t: BaseResponse<SubsidyBean>) {
                if (t.data != null) {
                    // The options are built only when the response carries data; a null body shows
                    // a toast and leaves both the option list and projectValue unset.
                    disposeSubsidyType()
                    projectValue.value = t.data!!
                }else{
                    toastValue.value = "加载出错了"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }
        })
    }

    /** 组装补贴类型选项 */
    private fun disposeSubsidyType() {
        val list = ArrayList<KeyValueBean>()
        KeyValueBean().apply {
            key = SubsidyType.SUBSIDY.key
            value = SubsidyType.SUBSIDY.value
        }.also { list.add(it) }
        KeyValueBean().apply {
            key = SubsidyType.DEDUCTION.key
            value = SubsidyType.DEDUCTION.value
        }.also { list.add(it) }
        KeyValueBean().apply {
            key = SubsidyType.OTHER.key
            value = SubsidyType.OTHER.value
        }.also {
            list.add(it)
        }

        listSubsidyType.value = list
    }

    override fun submit(jsonStr: String) {
        // Sends the caller's string unchanged; the JSONObject body of the response is ignored.
        mModule.reviewPickUp(jsonStr).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // isHandle is true on success and false on error, so observers read it as the
                // outcome flag and show the message.
                submitRes.value = LoadResBean.builder().isHandle(true)
                    .message("操作成功").build()
            }

            override fun onError(status: Int, message: String) {
                submitRes.value = LoadResBean.builder().isHandle(false)
                    .message(message).build()
            }
        })
    }
}
