/*
 * Fetches the car length options through the car module and exposes them as a plain list, with no
 * paging.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarLengthBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.tms.ui.mine.viewmodel.ISelectCarLengthVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean

class SelectCarLengthVMImpl : BaseViewModel(), ISelectCarLengthVM {
    private val mModule = getModule(ICarModule::class.java)

    /**
     * Set only on a successful response with a non-null list; failures never touch it, so
     * observers keep any earlier value.
     */
    val listData = MutableLiveData<List<CarLengthBean>>()

    override fun loadData() {
        mModule.listCarLength()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<CarLengthBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<CarLengthBean>>) {
                    // A missing list is reported through the inherited errorValue with a fixed
                    // message, the same as a request error but without a server message.
                    if (t.data?.list != null) {
                        listData.value = t.data!!.list!!
                    } else {
                        errorValue.value =
                            LoadResBean.builder()
                                .isHandle(true)
                                .message("加载出错了")
                                .build()
                    }
                }

                // Request errors pass the server message straight through; the status code is
                // ignored.
                override fun onError(status: Int, message: String) {
                    errorValue.value =
                        LoadResBean.builder()
                            .isHandle(true)
                            .message(message)
                            .build()
                }
            })
    }
}
