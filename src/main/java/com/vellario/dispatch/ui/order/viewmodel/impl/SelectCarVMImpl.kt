/*
 * Loads pages of cars that can be assigned to order orderId, matched by keyword, and publishes
 * each page to listValue and each failure to errorValue. orderId and keyword are read when the
 * request is made, so after either one changes, loadData(true) should be called to start again
 * from page 1. Paging works by resetting pageNo on a refresh, advancing it on a load-more, and
 * rolling it back when a load-more fails.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.dispatch.ui.order.viewmodel.ISelectCarVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class SelectCarVMImpl: BaseViewModel(),ISelectCarVM {
    private val mModule = getModule(ICarModule::class.java)
    val listValue = MutableLiveData<PageBean<CarBean>>()
    var orderId: String = ""
    var keyword: String = ""
    private var pageNo: Int = 1
    override fun loadData(isPush: Boolean) {
        // If pages 1 and 2 have loaded, a load-more requests page 3, while a refresh requests page
        // 1.
        pageNo = if (isPush) 1 else pageNo + 1
        // The page size of 20 must match the value passed to noMoreData.
        mModule.getCarByDispatch(orderId,keyword, pageNo, 20)
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<CarBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<CarBean>>) {
                    if (t.data?.list != null) {
                        listValue.value = PageBean.builder<CarBean>().isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20)).list(t.data!!.list!!)
                            .build()
                    } else {
                        // A response with no list counts as a failure. The decrement lets the next
                        // load-more request the same page again.
                        if (!isPush) pageNo--
                        errorValue.value =
                            LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                    }
                }

                // A failed load-more rolls pageNo back in the same way, and isPush tells the
                // observer which kind of load failed.
                override fun onError(status: Int, message: String) {
                    if (!isPush) pageNo--
                    errorValue.value =
                        LoadResBean.builder().isHandle(isPush).message(message).build()
                }

            })
    }

}
