/*
 * Loads a driver list and unbinds drivers through the driver module, publishing outcomes on
 * LiveData. The list arrives whole as a single first page with no further pages, and load failures
 * go to the inherited errorValue. Unbinding takes the whole bean instead of an id, because after a
 * successful unbind of the entry marked isOneself it also stores a new user_type and broadcasts an
 * event on the default EventBus.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.DriverBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IDriverModule
import com.vellario.tms.R
import com.vellario.tms.ui.mine.viewmodel.IMyDriverVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.SharedUtil

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MyDriverVMImpl : BaseViewModel(), IMyDriverVM {
    private val mModule: IDriverModule = getModule(IDriverModule::class.java)

    val listValue = MutableLiveData<PageBean<DriverBean>>()
    val unBindValue = MutableLiveData<LoadResBean>()

    override fun loadData() {
        mModule.list().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<DriverBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean < DriverBean >>) {
                // Both data and list must be non-null; anything else is reported as a load failure
                // with a fixed message.
                if (t.data?.list != null) {
                    listValue.value = PageBean.builder<DriverBean>()
                        .isFirstPage(true)
                        .noMore(true)
                        .list(t.data!!.list!!).build()
                } else {
                    errorValue.value =
                        LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build();
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value =
                    LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
            }
        })
    }

    override fun unBind(bean: DriverBean) {
        // A null id is sent as an empty string; the request is not skipped.
        mModule.unBind(bean.id?:"").enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                unBindValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message("解绑成功")
                    .build()
                // Runs only after unBindValue has been set, and only for the entry flagged
                // isOneself; unbinding any other driver leaves stored state untouched.
                if(bean.isOneself){
                    // Stores 1 under user_type so later reads of that key see the changed state.
                    SharedUtil.writeInt("user_type",1)
                    // Reuses the id_bind_myself_success event id with obj_2 set to false, so
                    // subscribers to that id receive the unbind as a false value.
                    EventBus.getDefault().post(
                        RxBusEvent.newBuilder(R.id.id_bind_myself_success)
                            .setObj_2(false)
                            .build()
                    )
                }
            }

            override fun onError(status: Int, message: String) {
                // Failure leaves user_type and the event untouched and reports isHandle false.
                unBindValue.value = LoadResBean.builder()
                    .isHandle(false)
                    .message(message)
                    .build()
            }
        })
    }
}
