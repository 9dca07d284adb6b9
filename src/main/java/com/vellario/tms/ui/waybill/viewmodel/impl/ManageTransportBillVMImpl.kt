/*
 * Loads the transport bills for one waybill and publishes them as one complete page. waybillId
 * must be set before loadData queries the waybill module. A response with a list becomes a
 * PageBean on listValue. An empty body or a failed call goes to errorValue.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.TransportBillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.ui.waybill.viewmodel.IManageTransportBillVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class ManageTransportBillVMImpl : BaseViewModel(), IManageTransportBillVM {

    private val mModule = getModule(IWaybillModule::class.java)

    val listValue = MutableLiveData<PageBean<TransportBillBean>>()

    /**
     * Starts empty. loadData sends whatever value it holds at the moment of the call.
     */
    var waybillId: String = ""

    override fun loadData() {
        mModule.getTransportBill(waybillId)
            .enqueue(object :
                ModuleCallback<BaseResponse<ReturnDataBean<TransportBillBean>>>() {
                override fun onSuccess(
                    t: BaseResponse<ReturnDataBean<TransportBillBean>>
                ) {
                    if (t.data?.list != null) {
                        // All items arrive in one response, so the page is flagged as both the
                        // first page and the last (noMore).
                        listValue.value = PageBean.builder<TransportBillBean>()
                            .list(t.data!!.list!!)
                            .isFirstPage(true)
                            .noMore(true)
                            .build()
                    } else {
                        // Unlike the submit view-models, both error paths here set isHandle true.
                        errorValue.value = LoadResBean.builder()
                            .message("加载出错了")
                            .isHandle(true)
                            .build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .message(message)
                        .isHandle(true)
                        .build()
                }
            })
    }
}
