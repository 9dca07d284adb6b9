/*
 * Fetches the area list through the order module and publishes it in listArea, with any failure
 * text sent to areaError instead. It also receives event-bus messages on the main thread, turns
 * the bind-myself event into a Boolean in bindMySelfSuccess, and passes every other event type to
 * the base view model.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.AreaBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.IWaybillVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WaybillVMImpl : BaseViewModel(), IWaybillVM {
    private val mModule = getModule(IOrderModule::class.java)

    val bindMySelfSuccess : MutableLiveData<Boolean> = MutableLiveData()
    val listArea : MutableLiveData<List<AreaBean>> = MutableLiveData()
    val areaError : MutableLiveData<String> = MutableLiveData()

    override fun loadArea() {
        mModule.loadArea().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<AreaBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<AreaBean>>) {
                // A null list and an empty list both count as failure, so this method only ever
                // puts a non-empty list into listArea.
                if(t.data?.list != null && t.data!!.list!!.isNotEmpty()){
                    listArea.value = t.data!!.list!!
                }else{
                    areaError.value = "加载区域信息失败"
                }
            }

            // Only the message is forwarded; the status code is dropped.
            override fun onError(status: Int, message: String) {
                areaError.value = message
            }

        })
    }

    /**
     * Main-thread delivery is needed because LiveData's value setter must run on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when(event.type){
            R.id.id_bind_myself_success->{
                // If the event carries no object, observers receive false.
                bindMySelfSuccess.value = if(event.obj != null) (event.obj as Boolean) else false
            }
            else->{
                super.onMessageEvent(event)
            }
        }
    }
}
