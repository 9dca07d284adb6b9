/*
 * Loads a status-filtered list of inquiry items in pages of 20 and submits quotes through
 * IQuoteModule, publishing results to LiveData for the screen to observe. loadData keeps a page
 * counter that a refresh resets and a load-more advances. A failed load-more rolls the counter
 * back, so the same page is requested again. Quote outcomes go to quoteRes, while list failures go
 * to the inherited errorValue.
 */
package com.vellario.tms.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.InquiryPriceBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IQuoteModule
import com.vellario.tms.ui.workbench.viewmodel.IInquiryPriceListVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import org.json.JSONObject

class InquiryPriceListVMImpl : BaseViewModel(), IInquiryPriceListVM {

    private val mModule: IQuoteModule = getModule(IQuoteModule::class.java)

    /**
     * Status filter sent with every list request; set it before calling loadData, since it is read
     * when the request is built.
     */
    var status: Int = 2
    private var pageNo = 1
    val listValue = MutableLiveData<PageBean<InquiryPriceBean>>()
    val quoteRes = MutableLiveData<LoadResBean>()

    override fun loadData(isRefresh: Boolean) {
        // Example: after pages 1 and 2, a load-more asks for page 3, and a refresh asks for page 1
        // again.
        pageNo = if (isRefresh) 1 else pageNo + 1
        // Captured so the callbacks can tell whether a newer request has moved the counter since
        // this one was sent.
        val requestPage = pageNo

        mModule.list(
            status,
            pageNo,
            20
        ).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<InquiryPriceBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<InquiryPriceBean>>) {
                if (t.data?.list != null) {
                    listValue.value =
                        PageBean.builder<InquiryPriceBean>()
                            .isFirstPage(isRefresh)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                } else {
                    // Undo the advance only for a load-more whose page is still current, so the
                    // next load-more retries it; a refresh has nothing to roll back.
                    if (!isRefresh && pageNo == requestPage) pageNo = requestPage - 1
                    errorValue.value =
                        LoadResBean.builder().isHandle(isRefresh)
                            .message("加载出错了")
                            .build()
                }
            }

            override fun onError(status: Int, message: String) {
                if (!isRefresh && pageNo == requestPage) pageNo = requestPage - 1
                errorValue.value =
                    LoadResBean.builder().isHandle(isRefresh).message(message)
                        .build()
            }
        })
    }

    override fun quote(id: String, price: String) {
        mModule.quote(id, price)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    quoteRes.value =
                        LoadResBean.builder().isHandle(true).message("报价成功").build()
                }

                override fun onError(status: Int, message: String) {
                    quoteRes.value =
                        LoadResBean.builder().isHandle(false).message(message).build()
                }
            })
    }

}
