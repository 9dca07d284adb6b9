/*
 * Loads the goods list for one sign record and publishes it to listValue. Callers set id before
 * calling loadData. A response without data or without a list is reported as a handled error on
 * errorValue, the same way a failed request is reported.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.beans.WaybillSignInfoBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.common.ui.waybill.viewmodel.ICheckSignVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

class CheckSignVMImpl: BaseViewModel(), ICheckSignVM {

    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)

    val listValue: MutableLiveData<List<WaybillGoodsInfoBean>> = MutableLiveData()

    var id = ""

    override fun loadData() {
        mModule.getSignInfo(id).enqueue(object : ModuleCallback<BaseResponse<WaybillSignInfoBean>>() {
            override fun onSuccess(t: BaseResponse<WaybillSignInfoBean>) {
                // The safe call covers a null data, and the non-null checks on the next line are
                // valid because this test passed.
                if (t.data?.list != null) {
                    listValue.value = t.data!!.list!!
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }


        })
    }

}
