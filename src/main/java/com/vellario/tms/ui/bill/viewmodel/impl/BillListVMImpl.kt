/*
 * Loads a paged bill list from IBillModule and sends refuse or approve requests, publishing each
 * outcome through its own LiveData. loadData keeps pageNo and filterBean between calls: a refresh
 * restarts at page 1, while a load-more advances one page and rolls back on failure. A filter
 * event on the event bus replaces filterBean and sets refreshFilter; the stored filter is sent
 * only with the next loadData call. Callers set type before loading, and it is passed as the list
 * request's first argument.
 */
package com.vellario.tms.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.BillBean
import com.vellario.common.beans.BillListBean
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IBillModule
import com.vellario.tms.R
import com.vellario.tms.ui.bill.viewmodel.IBillListVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class BillListVMImpl : BaseViewModel(), IBillListVM {

    private val mModule = getModule(IBillModule::class.java)

    val totalValue = MutableLiveData<BillListBean>()
    val listValue = MutableLiveData<PageBean<BillBean>>()

    val refuseRes = MutableLiveData<LoadResBean>()
    val passRes = MutableLiveData<LoadResBean>()

    val refreshFilter = MutableLiveData<Boolean>()

    private var pageNo = 1

    /**
     * Sent unchanged as the first argument of every list request; defaults to 1.
     */
    var type = 1

    private var filterBean = WaybillFilterBean()

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_bill_filter -> {
                // Events with a null obj are ignored, and obj is cast to WaybillFilterBean without
                // a type check.
                event.obj?.let {
                    filterBean = it as WaybillFilterBean
                    refreshFilter.value = true
                }
            }
            else -> {
                super.onMessageEvent(event)
            }
        }
    }

    override fun loadData(isPush: Boolean) {
        // Example: after pages 1 and 2 have loaded, a load-more asks for page 3 and a refresh asks
        // for page 1.
        pageNo = if (isPush) 1 else pageNo + 1
        mModule.list(type, pageNo, 20, filterBean).enqueue(object :
            ModuleCallback<BaseResponse<BillListBean>>() {
            override fun onSuccess(t: BaseResponse<BillListBean>) {
                // Totals are replaced only on a refresh, so load-more pages never overwrite them.
                if (isPush && t.data != null) {
                    totalValue.value = t.data!!
                }
                if (t.data?.list != null) {
                    // The 20 passed to noMoreData must match the page size requested above.
                    listValue.value =
                        PageBean.builder<BillBean>().isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                } else {
                    // Undoes the increment so the next load-more retries the same page; a failed
                    // refresh leaves pageNo at 1.
                    if (!isPush) pageNo--
                    errorValue.value =
                        LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                if (!isPush) pageNo--
                errorValue.value =
                    LoadResBean.builder().isHandle(isPush).message(message).build()
            }
        })
    }

    override fun refuse(id: String) {
        mModule.refuse(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // A success reports isHandle true with a fixed message; a failure reports false
                // with the server message.
                refuseRes.value =
                    LoadResBean.builder().isHandle(true).message("拒绝成功").build()
            }

            override fun onError(status: Int, message: String) {
                refuseRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

    /**
     * Works like refuse but reports through passRes.
     */
    override fun pass(id: String) {
        mModule.pass(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                passRes.value =
                    LoadResBean.builder().isHandle(true).message("操作成功").build()
            }

            override fun onError(status: Int, message: String) {
                passRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }
}
