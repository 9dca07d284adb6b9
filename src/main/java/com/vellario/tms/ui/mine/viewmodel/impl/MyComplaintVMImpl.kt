/*
 * Pages through complaint records 20 at a time, keeping the current page number between calls so
 * refresh and load-more share one counter. A push reload restarts at page 1; any other call
 * advances the page before the request and steps it back if the request fails.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ComplaintBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.ui.mine.viewmodel.IMyComplaintVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class MyComplaintVMImpl : BaseViewModel(), IMyComplaintVM{
    private val mModule =getModule(IWaybillModule::class.java)
    val listValue = MutableLiveData<PageBean<ComplaintBean>>()
    /**
     * Page of the most recent request; starts at 1 and is changed only by loadData and its
     * callbacks.
     */
    private var pageNo = 1
    override fun loadData(isPush: Boolean) {
        // Example: after pages 1 and 2 have loaded, a load-more sets 3, while a refresh sets 1
        // again.
        pageNo = if (isPush) 1 else ++pageNo
        mModule.getMyComplaint(0,pageNo,20)
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<ComplaintBean>>>(){
                override fun onSuccess(t: BaseResponse<ReturnDataBean<ComplaintBean>>) {
                    if (t.data?.list != null) {
                        listValue.value = PageBean.builder<ComplaintBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data?.noMoreData(20) ?: true)
                            .list(t.data?.list ?: mutableListOf()).build()
                    }else{
                        // Undoing the increment means a failed load-more of page 3 leaves pageNo
                        // at 2, so the next attempt asks for page 3 again; isHandle follows
                        // isPush, so only refresh failures are flagged.
                        if (!isPush) pageNo--
                        errorValue.value =
                            LoadResBean.builder()
                                .isHandle(isPush)
                                .message("加载出错了")
                                .build()

                    }
                }

                override fun onError(status: Int, message: String) {
                    if (!isPush) pageNo--
                    errorValue.value =
                        LoadResBean.builder()
                            .isHandle(isPush)
                            .message(message)
                            .build()
                }
            })
    }
}
