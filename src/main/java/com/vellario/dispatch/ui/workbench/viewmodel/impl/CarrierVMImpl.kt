/*
 * Loads a keyword-filtered list of carriers, 20 at a time. A refresh resets pageNo to 1 and a
 * load-more advances it before the request. A failed load-more rolls it back so the next attempt
 * repeats that page. Each page goes to listValue, marked as the first page only on a refresh.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarrierBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarrierModule
import com.vellario.dispatch.ui.workbench.viewmodel.ICarrierVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class CarrierVMImpl : BaseViewModel(),
    ICarrierVM {
    private val mModule = getModule(ICarrierModule::class.java)

    val listValue = MutableLiveData<PageBean<CarrierBean>>()

    /**
     * The keyword is read each time a request is built, so a change takes effect on the next
     * loadData. Pass isPush true to restart from page 1 with the new keyword.
     */
    var keyword: String = ""
    private var pageNo = 1;

    override fun loadData(isPush: Boolean) {
        pageNo = if (isPush) {
            1
        } else {
            pageNo + 1
        }
        mModule.listDispatch(
            keyword, pageNo, 20
        ).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<CarrierBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<CarrierBean>>) {
                if (t.data?.list == null) {
                    // Example: a load-more for page 4 that returns no list drops pageNo back to 3.
                    if (!isPush) pageNo--
                    errorValue.value = LoadResBean.builder()
                        .isHandle(isPush)
                        .message("加载出错了")
                        .build()
                    return
                }
                listValue.value = PageBean.builder<CarrierBean>()
                    .isFirstPage(isPush)
                    .noMore(t.data?.noMoreData(20)!!)
                    .list(t.data?.list!!)
                    .build();
            }

            override fun onError(status: Int, message: String) {
                if (!isPush) pageNo--
                errorValue.value = LoadResBean.builder()
                    .isHandle(isPush)
                    .message(message)
                    .build()
            }
        })
    }
}
