/*
 * Shows the drivers of one carrier, using the same carrier detail request as the vehicle list but
 * reading driverList instead. id must be set before loadData. The list is published once as a
 * first page with noMore set, so no page counter is kept. Errors from a missing list or a failed
 * request both go to errorValue with isHandle true.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarrierDetailBean
import com.vellario.common.beans.DriverBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarrierModule
import com.vellario.dispatch.ui.workbench.viewmodel.ICarrierDriverVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

class CarrierDriverVMImpl : BaseViewModel(),
    ICarrierDriverVM {
    private val mModule = getModule(ICarrierModule::class.java)

    val listValue = MutableLiveData<PageBean<DriverBean>>()
    var id: String = ""

    override fun loadData() {
        mModule.detailDispatch(id)
            .enqueue(object : ModuleCallback<BaseResponse<CarrierDetailBean>>() {
                override fun onSuccess(t: BaseResponse<CarrierDetailBean>) {
                    // A null data object also ends up here through the safe call. An empty driver
                    // list is still published.
                    if (t.data?.driverList == null) {
                        errorValue.value = LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build()
                        return
                    }
                    listValue.value = PageBean.builder<DriverBean>()
                        .isFirstPage(true)
                        .noMore(true)
                        .list(t.data?.driverList!!)
                        .build();
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
                }
            })
    }
}
