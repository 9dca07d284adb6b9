/*
 * Fetches the goods list for one sign-off record and fetches it again whenever a sign-off succeeds
 * elsewhere. Callers set id and then call loadData. Results go to listValue, and failures go to
 * errorValue, which comes from BaseViewModel. The handler for the id_sign_waybill_success event
 * moves selectIndex to the event payload and reloads with the same id, so observers see both the
 * new tab and the fresh list.
 */
package com.vellario.receive.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.beans.WaybillSignInfoBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.receive.R
import com.vellario.receive.ui.waybill.viewmodel.ISignVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SignVMImpl : BaseViewModel(), ISignVM {

    private val mModule = getModule(IWaybillModule::class.java)
    val listValue: MutableLiveData<MutableList<WaybillGoodsInfoBean>> = MutableLiveData()
    val selectIndex = MutableLiveData<Int>()

    var id = ""

    @JvmName("idOf")
    fun getId() = id

    @JvmName("idAssign")
    fun setId(id: String) {
        this.id = id
    }

    @JvmName("listValueOf")
    fun getListValue() = listValue

    @JvmName("selectIndexOf")
    fun getSelectIndex() = selectIndex

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_sign_waybill_success -> {
                // A null payload selects index 0, and a payload of 2 selects 2.
                selectIndex.value = (if (event.obj != null) event.obj else 0) as Int?
                loadData()
            }
            else -> super.onMessageEvent(event)
        }
    }


    /**
     * 获取签收评价信息
     */
    override fun loadData() {
        // The request uses whatever id holds at call time, so setId must come first.
        mModule.getSignEvaluationInfo(id)
            .enqueue(object : ModuleCallback<BaseResponse<WaybillSignInfoBean>>() {
                override fun onSuccess(t: BaseResponse<WaybillSignInfoBean>) {
                    // A reply with no data or no list counts as a failure with a fixed message,
                    // rather than an empty list being posted.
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
