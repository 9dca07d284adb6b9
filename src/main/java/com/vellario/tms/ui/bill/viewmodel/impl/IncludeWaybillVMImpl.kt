/*
 * Fetches the waybills contained in one bill for the current user type and publishes them as one
 * complete page, or publishes an error result instead. The caller must set id before calling
 * loadData. userType is read from shared preferences once, when the view model is created, with 1
 * as the default.
 */
package com.vellario.tms.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.BillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IBillModule
import com.vellario.tms.ui.bill.viewmodel.IIncludeWaybillVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.SharedUtil

class IncludeWaybillVMImpl : BaseViewModel(), IIncludeWaybillVM
{
    private val mModule: IBillModule = getModule(IBillModule::class.java)

    val listValue: MutableLiveData<PageBean<BillBean>> = MutableLiveData()

    var id: String = ""
    val userType: Int = SharedUtil.getInt("user_type", 1)

    override fun loadData()
    {
        mModule.listIncludeWaybill(userType, id).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<BillBean>>>(){
            override fun onSuccess(t: BaseResponse<ReturnDataBean<BillBean>>)
            {
                // A missing data wrapper and a missing list are both treated as a failure, so the
                // observer receives a handled error rather than an empty page.
                if ( t.data?.list == null ){
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                    return
                }
                // The whole result arrives in one response, so it is posted as a single page
                // flagged as the first page with no more to load.
                listValue.value = PageBean.builder<BillBean>().isFirstPage(true).noMore(true).list(t.data!!.list!!).build()
            }

            override fun onError(status: Int, message: String)
            {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }
}
