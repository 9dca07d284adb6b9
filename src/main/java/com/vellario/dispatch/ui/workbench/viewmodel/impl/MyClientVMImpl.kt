/*
 * Loads the client list in a single request and publishes it through listValue as one complete
 * page. The page is marked as both the first page and the last one, so there is no further paging.
 * A response without a list, or a failed request, posts a LoadResBean with isHandle set to true to
 * errorValue instead. A missing list gets a fixed message, and a failure carries the message from
 * the callback.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ClientBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IClientModule
import com.vellario.dispatch.ui.workbench.viewmodel.IMyClientVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class MyClientVMImpl : BaseViewModel(), IMyClientVM {
    private val mModule = getModule(IClientModule::class.java)

    val listValue = MutableLiveData<PageBean<ClientBean>>()

    /**
     * Each call sends a new request and replaces listValue entirely; nothing is appended to
     * earlier results.
     */
    override fun loadData() {
        mModule.list().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<ClientBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<ClientBean>>) {
                // An empty list still counts as success and produces an empty page; only a null
                // list is treated as an error.
                if (t.data?.list != null) {
                    listValue.value = PageBean.builder<ClientBean>()
                            .isFirstPage(true)
                            .noMore(true)
                            .list(t.data!!.list!!)
                            .build()
                } else {
                    val res = LoadResBean.builder()
                            .message("加载出错了")
                            .isHandle(true)
                            .build()
                    errorValue.value = res
                }
            }

            // The status code is ignored; only the message reaches the view.
            override fun onError(status: Int, message: String) {
                val res = LoadResBean.builder()
                        .message(message)
                        .isHandle(true)
                        .build()
                errorValue.value = res
            }
        })
    }
}
