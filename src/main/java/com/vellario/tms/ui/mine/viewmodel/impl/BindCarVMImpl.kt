/*
 * Drives the car-binding screen in two ways. Events from the event bus are mapped to a step index
 * in bindCarStep, and submit sends all the collected documents to the car module in one request.
 * Both results of that request, success and failure, go to the inherited errorValue, and isHandle
 * tells them apart. Event types this class does not match are passed on to the base class handler.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.SubmitDrivingLicenseBean
import com.vellario.common.beans.SubmitICCardBean
import com.vellario.common.beans.SubmitTransportPermitBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.IBindCarVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class BindCarVMImpl : BaseViewModel(), IBindCarVM {

    private val mModule = getModule(ICarModule::class.java)
    /**
     * Values run from 0 to 6, one for each matched event type. For example, an id_upload_gua_main
     * event sets the value to 2.
     */
    val bindCarStep = MutableLiveData<Int>()

    /**
     * LiveData.value may only be set on the main thread, so the subscription must deliver on
     * ThreadMode.MAIN.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_upload_driving_license_main -> bindCarStep.value = 0
            R.id.id_upload_driving_license_second -> bindCarStep.value = 1
            R.id.id_upload_gua_main -> bindCarStep.value = 2
            R.id.id_upload_gua_second -> bindCarStep.value = 3
            R.id.id_upload_transport_permit -> bindCarStep.value = 4
            R.id.id_upload_ic_card -> bindCarStep.value = 5
            R.id.id_bind_car_submit -> bindCarStep.value = 6
            else -> super.onMessageEvent(event)
        }
    }

    override fun submit(
        car: SubmitDrivingLicenseBean,
        gua: SubmitDrivingLicenseBean?,
        transportPermit: SubmitTransportPermitBean?,
        icCard: SubmitICCardBean?
    ) {
        // enqueue makes the call asynchronous, so submit returns before either callback runs.
        mModule.bindCar(car, gua, transportPermit, icCard).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // Success is reported through errorValue with isHandle set to true, so observers
                // tell the outcome by that flag, not by which LiveData changed.
                errorValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message("绑定车辆成功")
                    .build()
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
