/*
 * Loads a waybill's detail and exposes the waybill header in infoValue and its goods items in
 * listValue. Set id before calling loadDeliveryNote. The request also sends the user type read
 * through SharedUtil.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.beans.WaybillDetailBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.common.ui.waybill.viewmodel.IDeliveryNoteVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.SharedUtil

class DeliveryNoteVMImpl : BaseViewModel(), IDeliveryNoteVM {

    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)

    val infoValue = MutableLiveData<WaybillBean>()
    val listValue = MutableLiveData<List<ReceiveGoodsInfoBean>>()

    /**
     * Read once when the instance is constructed, defaulting to 1, so a later change to the stored
     * value is not seen by this instance.
     */
    private val userType = SharedUtil.getInt("user_type", 1)
    var id = ""

    override fun loadDeliveryNote() {
        mModule.detail(userType, id).enqueue(object : ModuleCallback<BaseResponse<WaybillDetailBean>>() {
            override fun onSuccess(t: BaseResponse<WaybillDetailBean>) {
                if (t.data?.orderWaybill != null) {
                    // infoValue is posted before the items are checked, so the header still shows
                    // when the items are null or empty and an error is posted.
                    infoValue.value = t.data!!.orderWaybill!!
                    val list = t.data?.orderWaybill?.items
                    if (list != null && list.isNotEmpty()){
                        listValue.value = list
                    } else {
                        errorValue.value = LoadResBean.builder().isHandle(true).message("暂无电子单").build()
                    }
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }


        })
    }

}
