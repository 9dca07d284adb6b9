package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.WaybillBean
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.IWaybillListVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.SharedUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class WaybillListVMImpl : BaseViewModel(), IWaybillListVM {

    private val mModule = getModule(IWaybillModule::class.java)
    private var isLoading = false//是否在加载中
    private var pageNo = 1
    var type = 0
    var otherOrder = false
    private var filterBean = WaybillFilterBean()
    /**
     * Read once when the view model is built, defaulting to 1. A later change to the stored value
     * is not seen here.
     */
    private val userType = SharedUtil.getInt("user_type", 1)

    val refreshFilter: MutableLiveData<Boolean> = MutableLiveData()
    val listValue: MutableLiveData<PageBean<WaybillBean>> = MutableLiveData()
    val receiveRes: MutableLiveData<WaybillBean> = MutableLiveData()   //接单结果
    val refuseRes: MutableLiveData<WaybillBean> = MutableLiveData()   //拒单结果
    val setArriveTimeRes: MutableLiveData<LoadResBean> = MutableLiveData()
    val signSuccessRes: MutableLiveData<String> = MutableLiveData()//签收成功

    override fun loadData(isPush: Boolean) {
        // A call made while a request is in flight is dropped, not queued, so a refresh during a
        // load-more is lost.
        if(isLoading) return
        isLoading = true
        // A refresh restarts at page 1. Otherwise the page advances before the request and steps
        // back after a failed load-more, so the same page is asked for again.
        pageNo = if(isPush) 1 else pageNo + 1
        mModule.list(userType,type,otherOrder,pageNo,20,filterBean)
                .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<WaybillBean>>>() {
                    override fun onSuccess(t: BaseResponse<ReturnDataBean<WaybillBean>>) {
                        // Both callbacks clear the flag. Without this, every later loadData would
                        // return at the guard.
                        isLoading = false
                        if(t.data?.list != null) {
                            // noMoreData gets the same 20 as the page size in the request, so
                            // change both together.
                            listValue.value = PageBean.builder<WaybillBean>().isFirstPage(isPush)
                                    .noMore(t.data!!.noMoreData(20))
                                    .list(t.data!!.list!!).build()
                        }else{
                            // A missing list counts as a failure. isHandle carries isPush so the
                            // view can tell a failed refresh from a failed load-more.
                            if (!isPush) pageNo--
                            errorValue.value = LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                        }
                    }

                    override fun onError(status: Int, message: String) {
                        isLoading = false
                        if (!isPush) pageNo--
                        errorValue.value = LoadResBean.builder().isHandle(isPush).message(message).build()
                    }
                })
    }

    override fun receiveOrder(bean: WaybillBean) {
        // A null id is sent as an empty string.
        mModule.receiveOrder(bean.id?:"")
                .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                    override fun onSuccess(t: BaseResponse<JSONObject>) {
                        receiveRes.value = bean
                    }

                    override fun onError(status: Int, message: String) {
                        toastValue.value = message
                    }

                })
    }

    override fun refuseOrder(bean: WaybillBean) {
        mModule.refuseOrder(bean.id?:"")
                .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                    override fun onSuccess(t: BaseResponse<JSONObject>) {
                        refuseRes.value = bean
                    }

                    override fun onError(status: Int, message: String) {
                        toastValue.value = message
                    }
                })
    }

    override fun setArriveTime(id: String, time: String) {
        mModule.setArriveTime(id, time)
                .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                    override fun onSuccess(t: BaseResponse<JSONObject>) {
                        setArriveTimeRes.value = LoadResBean.builder().isHandle(true).message("设置成功").build()
                    }

                    override fun onError(status: Int, message: String) {
                        setArriveTimeRes.value = LoadResBean.builder().isHandle(false).message(message).build()
                    }
                })
    }

    /**
     * The MAIN thread mode is needed because LiveData.value may only be set on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when(event.type){
            R.id.id_waybill_filter->{
                if(event.obj != null) {
                    // Throws ClassCastException if obj is not a WaybillFilterBean. pageNo is not
                    // reset here; the view reloads on refreshFilter.
                    filterBean = event.obj as WaybillFilterBean
                    refreshFilter.value = true
                }
            }
            R.id.id_sign_success->{
                if(event.obj != null) {
                    signSuccessRes.value = event.obj.toString()
                }
            }
            else->{
                super.onMessageEvent(event)
            }
        }
    }
}
