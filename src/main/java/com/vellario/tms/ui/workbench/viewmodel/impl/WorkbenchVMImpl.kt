/*
 * Backs the workbench screen. It fetches banner slides through ICommonModule, and workbench data
 * and arrival-time updates through IWaybillModule. Each call is asynchronous, and its callback
 * writes into LiveData fields that the screen observes. It also reacts to bus events for a
 * self-bind result and for new messages, and passes every other event type to the base class.
 * Banner failures never surface as errors; they publish an empty list instead.
 */
package com.vellario.tms.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.CarrierWorkbenchBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.R
import com.vellario.tms.ui.workbench.viewmodel.IWorkbenchVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WorkbenchVMImpl : BaseViewModel(), IWorkbenchVM {

    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)

    val bannerRes = MutableLiveData<List<BannerBean>>()
    val listValue = MutableLiveData<List<WaybillBean>>()
    val workbenchValue = MutableLiveData<CarrierWorkbenchBean>()
    val setArriveTimeRes = MutableLiveData<LoadResBean>()
    val bindMySelfSuccess = MutableLiveData<Boolean>()
    val refreshUnread = MutableLiveData<Boolean>()

    /**
     * Runs on the main thread, which the direct LiveData value assignments below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_bind_myself_success -> {
                // A missing payload is treated as false.
                bindMySelfSuccess.value = if (event.obj != null) event.obj as Boolean else false
            }
            R.id.id_receive_new_message -> {
                refreshUnread.value = true
            }
            else -> {
                // Passes any other event type on to BaseViewModel's own handler.
                super.onMessageEvent(event)
            }
        }
    }

    override fun getBanner() {
        getModule(ICommonModule::class.java).getBanner()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<BannerBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<BannerBean>>) {
                    // A missing data object or list yields an empty list, so observers always
                    // receive a non-null list.
                    bannerRes.value = if (t.data?.list != null) t.data!!.list!! else ArrayList()
                }

                override fun onError(status: Int, message: String) {
                    bannerRes.value = ArrayList()
                }
            })
    }

    override fun loadData() {
        mModule.getCarrierWorkbench()
            .enqueue(object : ModuleCallback<BaseResponse<CarrierWorkbenchBean>>() {
                override fun onSuccess(t: BaseResponse<CarrierWorkbenchBean>) {
                    // workbenchValue is set whenever data exists, even if its list is missing and
                    // the error branch below also fires.
                    if (t.data != null) {
                        workbenchValue.value = t.data!!
                    }
                    if (t.data?.list != null) {
                        listValue.value = t.data!!.list!!
                    } else {
                        // Reported as an error whenever the list is absent, whether or not the
                        // data object itself arrived.
                        errorValue.value =
                            LoadResBean.builder().isHandle(true)
                                .message("加载出错了").build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder().isHandle(true).message(message)
                        .build()
                }
            })
    }

    override fun setArriveTime(id: String, time: String) {
        mModule.setArriveTime(
            id,
            time
        ).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            // Any success response counts as success; the JSON body is not read.
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                setArriveTimeRes.value =
                    LoadResBean.builder().isHandle(true).message("设置成功").build()
            }

            override fun onError(status: Int, message: String) {
                setArriveTimeRes.value =
                    LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

}
