/*
 * Backs the workbench screen by publishing new-waybill counts, banners and an unread-refresh
 * signal as LiveData. Both loads check login first. When logged out, they publish an empty bean or
 * empty list at once and make no request. Request failures also publish empty values instead of
 * writing errorValue, so observers get a value in every case except a count response with null
 * data.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.WaybillNewNumBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.IWaybillModule
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.workbench.viewmodel.IWorkbenchVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent

import java.util.ArrayList
import java.util.Collections

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class WorkbenchVMImpl : BaseViewModel(), IWorkbenchVM {

    private val mModule = getModule(IWaybillModule::class.java)

    val numberRes = MutableLiveData<WaybillNewNumBean>()

    val bannerRes = MutableLiveData<List<BannerBean>>()

    val refreshUnread = MutableLiveData<Boolean>()

    /**
     * Runs on the main thread, which lets the handler assign LiveData.value directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        // Only the new-message event sets the unread flag. Every other event goes to the base
        // handler.
        if (event.type == R.id.id_receive_new_message) {
            refreshUnread.value = true
        } else
            super.onMessageEvent(event)
    }

    override fun loadNumber() {
        if (!BaseApplication.isLogin()) {
            numberRes.value = WaybillNewNumBean()
            return
        }
        mModule.loadNewNumber().enqueue(object :
            ModuleCallback<BaseResponse<WaybillNewNumBean>>() {
            override fun onSuccess(t: BaseResponse<WaybillNewNumBean>) {
                // Null data leaves numberRes untouched, so observers keep the previous counts and
                // get no callback.
                if (t.data != null)
                    numberRes.value = t.data
            }

            override fun onError(status: Int, message: String) {
                // The error is logged and then reported as zeroed counts, not through errorValue.
                Timber.e(message)
                numberRes.value = WaybillNewNumBean()
            }

        })
    }

    override fun getBanner() {
        if (!BaseApplication.isLogin()) {
            bannerRes.value = Collections.emptyList()
            return
        }
        // The common module is looked up on each call, unlike mModule, which is fixed at
        // construction.
        getModule(ICommonModule::class.java).getBanner().enqueue(object :
            ModuleCallback<BaseResponse<ReturnDataBean<BannerBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<BannerBean>>) {
                // A missing data or list becomes an empty list, so observers never receive null.
                bannerRes.value = t.data?.list ?: ArrayList()
            }

            override fun onError(status: Int, message: String) {
                bannerRes.value = ArrayList()
            }

        })
    }
}
