/*
 * Loads the sign-off details of one waybill into listValue. After a signing succeeds elsewhere, it
 * reloads them to report through isAllSign whether the driver receipt time is now filled. The
 * reload is triggered by an EventBus event handled on the main thread, which raises showLoading
 * and sets isLoadAfterSign before calling loadData. The caller sets id and carNum before loading.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.beans.WaybillSignInfoBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.IUploadSignVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.StringUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述:  上传签收单信息界面Vm实现
 */

class UploadSignVMImpl : BaseViewModel(), IUploadSignVM {

    private val mModule = getModule(IWaybillModule::class.java)

    val listValue = MutableLiveData<List<WaybillGoodsInfoBean>>()
    val isAllSign = MutableLiveData<Boolean>()
    val showLoading = MutableLiveData<Boolean>()

    var id = ""
    var carNum = ""

    /**
     * Once the sign-success event sets it, nothing in this class clears it, so every later load
     * also updates isAllSign.
     */
    private var isLoadAfterSign = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_upload_sign_success -> {
                showLoading.value = true
                // The flag is set before loadData so that the response callback, which reads it
                // later, knows this load follows a signing.
                isLoadAfterSign = true
                loadData()
            }

            else -> super.onMessageEvent(event)
        }
    }

    override fun loadData() {
        mModule.getSignInfo(id)
            .enqueue(object : ModuleCallback<BaseResponse<WaybillSignInfoBean>>() {
                override fun onSuccess(t: BaseResponse<WaybillSignInfoBean>) {
                    val list = t.data?.list
                    if (list == null) {
                        errorValue.value = LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build()
                    } else {
                        // The send province, city and district codes come from the response root
                        // and carNum from the view model rather than from each item, so they are
                        // copied onto every bean before posting.
                        for (bean in list) {
                            bean.carNum = carNum
                            bean.sendProvinceCode = t.data?.sendProvinceCode
                            bean.sendCityCode = t.data?.sendCityCode
                            bean.sendDistrictCode = t.data?.sendDistrictCode
                        }
                        listValue.value = list
                        if (isLoadAfterSign) {
                            isAllSign.value = StringUtil.isNotBlank(t.data?.driverReceiveBillTime)
                        }
                    }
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
