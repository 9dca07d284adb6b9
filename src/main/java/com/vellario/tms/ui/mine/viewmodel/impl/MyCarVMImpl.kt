/*
 * Loads a car list and unbinds cars through the car module, and reports each result on a LiveData
 * field for an observer. loadData posts the whole list at once as a single first page with no
 * further pages, or sends a failure to the inherited errorValue. unBind reports both success and
 * failure on unBindValue, and the two requests are independent of each other.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.tms.ui.mine.viewmodel.IMyCarVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

class MyCarVMImpl : BaseViewModel(), IMyCarVM {
    private val mModule: ICarModule = getModule(ICarModule::class.java)

    /**
     * Receives the list only when the response carries a non-null list; an empty list still
     * arrives here as a page.
     */
    val listValue = MutableLiveData<PageBean<CarBean>>()
    /**
     * Carries both outcomes of unBind; isHandle is true only on success, so an observer checks
     * that flag rather than the message text.
     */
    val unBindValue = MutableLiveData<LoadResBean>()

    override fun loadData() {
        mModule.list().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<CarBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean < CarBean >>) {
                // A response missing either data or its list counts as a failure and goes to
                // errorValue with a fixed message instead of listValue.
                if (t.data?.list != null) {
                    listValue.value = PageBean.builder<CarBean>()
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

            // The status code is ignored and the server message is passed through unchanged.
            override fun onError(status: Int, message: String) {
                errorValue.value =
                    LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
            }
        })
    }

    override fun unBind(id: String) {
        mModule.unBind(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                unBindValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message("解绑成功")
                    .build()
            }

            override fun onError(status: Int, message: String) {
                unBindValue.value = LoadResBean.builder()
                    .isHandle(false)
                    .message(message)
                    .build()
            }
        })
    }
}
