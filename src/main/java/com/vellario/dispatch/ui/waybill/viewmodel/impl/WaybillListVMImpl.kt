/*
 * Loads the dispatcher's waybill list in pages of 20 and exposes cancel and set-arrive-time
 * actions, each reporting through its own LiveData. Paging state lives in pageNo: a push load
 * restarts at page 1, any other load advances one page, and a failed load-more rolls the counter
 * back so the next attempt asks for the same page. type and keyword are read when the request
 * starts, so callers set them before loadData. When not logged in, no request is made and an empty
 * final page is published.
 */
package com.vellario.dispatch.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.WaybillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.dispatch.ui.waybill.viewmodel.IWaybillListVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import java.util.Collections
import org.json.JSONObject

class WaybillListVMImpl : BaseViewModel(), IWaybillListVM {
    private val mModule = getModule(IWaybillModule::class.java)
    val listValue = MutableLiveData<PageBean<WaybillBean>>()
    var type = 0
    private var pageNo = 1
    var keyword = ""
    val cancelRes = MutableLiveData<LoadResBean>()
    val setArriveTimeRes = MutableLiveData<LoadResBean>()

    override fun loadData(isPush: Boolean) {
        if (BaseApplication.isLogin()){
            // Example: after page 3 has loaded, isPush false requests page 4, while isPush true
            // resets to page 1.
            pageNo = if (isPush) 1 else pageNo + 1
            // requestPage keeps this request's page so a callback can tell whether a newer load
            // has since moved pageNo.
            val requestPage = pageNo
            mModule.listByDispatch(type,keyword ,pageNo, 20)
                .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<WaybillBean>>>() {
                    override fun onSuccess(t: BaseResponse<ReturnDataBean<WaybillBean>>) {
                        if (t.data?.list != null) {
                            listValue.value = PageBean.builder<WaybillBean>()
                                .isFirstPage(isPush)
                                .noMore(t.data!!.noMoreData(20))
                                .list(t.data!!.list!!)
                                .build()
                        } else {
                            errorValue.value = LoadResBean.builder().isHandle(isPush)
                                .message("加载出错了").build()
                            // Rolls back only if no later load has changed pageNo; for example, a
                            // failed page 4 returns pageNo to 3, so the next load-more retries
                            // page 4.
                            if (!isPush && pageNo == requestPage) pageNo = requestPage - 1
                        }
                    }

                    override fun onError(status: Int, message: String) {
                        // Here isHandle follows pageNo == 1, read when the error arrives, rather
                        // than isPush.
                        errorValue.value = LoadResBean.builder().isHandle(pageNo == 1)
                            .message(message).build()
                        if (!isPush && pageNo == requestPage) pageNo = requestPage - 1
                    }
                })
        }else{
            // 未登录时返回空列表
            listValue.value = PageBean.builder<WaybillBean>()
                .isFirstPage(isPush)
                .noMore(true)
                .list(Collections.emptyList())
                .build()
        }
    }

    override fun cancelWaybill(id: String) {
        mModule.cancel(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                cancelRes.value = LoadResBean.builder().isHandle(true)
                    .message("取消运单成功").build()
            }

            override fun onError(status: Int, message: String) {
                cancelRes.value = LoadResBean.builder().isHandle(false)
                    .message(message).build()
            }
        })
    }

    override fun setArriveTime(id: String, time: String) {
        mModule.setArriveTime(id, time).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                setArriveTimeRes.value = LoadResBean.builder().isHandle(true)
                    .message("设置成功").build()
            }

            override fun onError(status: Int, message: String) {
                setArriveTimeRes.value = LoadResBean.builder().isHandle(false)
                    .message(message).build()
            }
        })
    }
}
