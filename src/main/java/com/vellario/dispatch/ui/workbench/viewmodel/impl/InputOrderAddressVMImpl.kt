/*
 * Fetches the goods-type and goods-unit option lists through ICommonModule and publishes each one
 * to its own LiveData. The two loads share no state and may be called in any order or at the same
 * time. When the response has no list, or the request fails, the list is left as it was and a
 * message goes to toastValue.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.dispatch.ui.workbench.viewmodel.IInputOrderAddressVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

class InputOrderAddressVMImpl : BaseViewModel(), IInputOrderAddressVM {

    private val mModule = getModule(ICommonModule::class.java)

    /**
     * Created on first access, so an observer that subscribes before loadGoodsType runs sees no
     * value until a request succeeds.
     */
    val listGoodsType by lazy { MutableLiveData<List<KeyValueBean>>() }
    val listGoodsUnit by lazy { MutableLiveData<List<UnitBean>>() }


    override fun loadGoodsType() {
        mModule.loadGoodsType().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                if (t.data?.list != null) {
                    // Replaces the whole list, so a repeated call does not pile up entries.
                    listGoodsType.value = t.data!!.list!!
                } else
                    toastValue.value = "加载出错了"
            }

            override fun onError(status: Int, message: String) {
                // The server message is shown as it is; the status code is not used.
                toastValue.value = message
            }
        })
    }

    override fun loadGoodsUnit() {
        mModule.loadGoodsUnit().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<UnitBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<UnitBean>>) {
                if (t.data?.list != null) {
                    listGoodsUnit.value = t.data!!.list!!
                } else
                    toastValue.value = "加载出错了"
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }
        })
    }
}
