/*
 * Loads the user's complaints through the waybill module in pages of 20 and posts each page to
 * listValue as a PageBean. pageNo holds the last page that loaded, so loadData(true) restarts at
 * page 1 and loadData(false) requests the page after it. Failures go to errorValue with isHandle
 * equal to isPush.
 */
package com.vellario.staff.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.ComplaintBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.staff.ui.mine.viewmodel.IMyComplaintVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import java.util.ArrayList

class MyComplaintVMImpl : BaseViewModel(), IMyComplaintVM {

    private val mModule = getModule(IWaybillModule::class.java)
    /**
     * Each value carries one page, and isFirstPage marks pages that came from a fresh load.
     */
    val listValue = MutableLiveData<PageBean<ComplaintBean>>()
    /**
     * Page last loaded, starting at 1.
     */
    private var pageNo = 1
    override fun loadData(isPush: Boolean) {
        // Example: a fresh load requests page 1, and the next two calls request pages 2 and 3.
        // pageNo advances only once the request succeeds.
        val page = if (isPush) 1 else pageNo + 1
        // The page size of 20 here must match the noMoreData(20) check below, or the end of the
        // list would be detected wrongly.
        mModule.getMyComplaint(1,page, 20)
            .enqueue(object :
                ModuleCallback<BaseResponse<ReturnDataBean<ComplaintBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<ComplaintBean>>) {
                    // A null list is treated as an error and leaves pageNo unchanged, so a retry
                    // asks for the same page again.
                    if (t.data?.list != null) {
                        pageNo = page
                        listValue.value = PageBean.builder<ComplaintBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data?.noMoreData(20) ?: true)
                            .list(t.data?.list ?: ArrayList())
                            .build()
                    } else {
                        // isHandle mirrors isPush, so a failed fresh load and a failed load of the
                        // next page are flagged differently.
                        errorValue.value =
                            LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value =
                        LoadResBean.builder().isHandle(isPush).message(message).build()
                }
            })

    }
}
