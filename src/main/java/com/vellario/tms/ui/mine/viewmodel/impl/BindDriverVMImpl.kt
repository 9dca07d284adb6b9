/*
 * Backs a driver-binding form. addEmptyDriver publishes a blank entry for the form to append, and
 * bindDriver sends the whole list to the driver module in one request. On success the same list
 * instance is published back through bindDriverSuccess. Failures go to errorValue with isHandle
 * set to false.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.BindDriverBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IDriverModule
import com.vellario.tms.ui.mine.viewmodel.IBindDriverVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

import org.json.JSONObject

class BindDriverVMImpl : BaseViewModel(), IBindDriverVM {

    private val mModule = getModule(IDriverModule::class.java)
    val emptyDriver = MutableLiveData<BindDriverBean>()
    val bindDriverSuccess = MutableLiveData<MutableList<BindDriverBean>>()

    override fun addEmptyDriver() {
        val bean = BindDriverBean()
        bean.title = "新司机"
        // Name and tel are set to empty strings, so a new entry starts out blank.
        bean.name = ""
        bean.tel = ""
        emptyDriver.value = bean
    }

    override fun bindDriver(list: MutableList<BindDriverBean>) {
        mModule.bind(list).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // This publishes the list that was passed in, not data from the response, so the
                // caller gets back exactly the entries it submitted.
                bindDriverSuccess.value = list
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder()
                    .isHandle(false)
                    .message(message)
                    .build()
            }
        })
    }

}
