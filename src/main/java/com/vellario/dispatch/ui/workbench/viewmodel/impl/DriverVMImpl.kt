/*
 * Loads drivers one page at a time, filtered by keyword, and publishes each page to listValue or a
 * LoadResBean to errorValue. loadData keeps the page number between calls, so a refresh starts
 * again at page 1 and each later call asks for the next page.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.DriverBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IDriverModule
import com.vellario.dispatch.ui.workbench.viewmodel.IDriverVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class DriverVMImpl : BaseViewModel(), IDriverVM {

    private val mModule = getModule(IDriverModule::class.java)
    /**
     * Each value holds only the page just fetched, flagged as the first page when the call was a
     * refresh; nothing here merges pages together.
     */
    val listValue by lazy { MutableLiveData<PageBean<DriverBean>>() }
    /**
     * Read when loadData sends the request, so it must be set before the call that should use it.
     */
    var keyword: String = ""

    private var pageNo = 1
    override fun loadData(isPush: Boolean) {
        // Example: after pages 1 to 3 have loaded, a load-more asks for page 4, while a refresh
        // goes back to page 1 whatever the count was.
        pageNo = if (isPush) 1 else pageNo + 1
        mModule.listDispatch(keyword, pageNo, 20)
                .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<DriverBean>>>() {
                    override fun onSuccess(t: BaseResponse<ReturnDataBean<DriverBean>>) {
                        if (t.data?.list != null) {
                            listValue.value = PageBean.builder<DriverBean>()
                                    .isFirstPage(isPush)
                                    .noMore(t.data!!.noMoreData(20))
                                    .list(t.data!!.list!!)
                                    .build()
                        } else {
                            // Winds the page back so the next load-more asks for the same page
                            // again, e.g. a failed page 4 leaves pageNo at 3; a failed refresh
                            // simply stays at 1.
                            if (!isPush) pageNo--
                            errorValue.value = LoadResBean.builder()
                                    .isHandle(isPush)
                                    .message("加载出错了")
                                    .build()
                        }
                    }

                    override fun onError(status: Int, message: String) {
                        // Same rollback as for an empty response, so a failed request and a
                        // missing list leave the paging in the same state.
                        if (!isPush) pageNo--
                        errorValue.value = LoadResBean.builder()
                                .isHandle(isPush)
                                .message(message)
                                .build()
                    }
                })
    }

}
