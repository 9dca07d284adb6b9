/*
 * Fetches protocol text of the chosen type from the common module. Callers set type, which
 * defaults to ProtocolType.REGISTER.key, before they call getProtocol. Text that passes the
 * isNotBlank check goes to protocolValue. Text that fails it, and any error, go to errorValue.
 */
package com.vellario.common.ui.activity.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.ProtocolBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.ProtocolType
import com.vellario.common.module.ICommonModule
import com.vellario.common.ui.activity.viewmodel.IProtocolVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil

class ProtocolVMImpl : BaseViewModel(), IProtocolVM{

    private val mModule = getModule(ICommonModule::class.java)


    /**
     * 协议内容
     */
    val protocolValue = MutableLiveData<String>()
    /**
     * 类型
     */
    var type = ProtocolType.REGISTER.key


    override fun getProtocol() {
        mModule.getProtocol(type).enqueue(object : ModuleCallback<BaseResponse<ProtocolBean>>() {
            override fun onSuccess(t: BaseResponse<ProtocolBean>) {
                // If data is null, protocol is null as well, so the check fails and the no-content
                // message is sent instead.
                if (StringUtil.isNotBlank(t.data?.protocol)) {
                    protocolValue.value = t.data?.protocol ?: ""
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("暂无协议内容").build()
                }
            }

            // Both failure paths set isHandle to true. The password view models in this package
            // use false for errors.
            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }


        })
    }

}
