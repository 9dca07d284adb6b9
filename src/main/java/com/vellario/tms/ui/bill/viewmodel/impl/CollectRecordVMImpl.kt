/*
 * Loads the collection records for one bill id in a single unpaged request and publishes the whole
 * list through listValue. The caller must set id before calling loadData; otherwise it stays an
 * empty string.
 */
package com.vellario.tms.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.BillCollectRecordBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IBillModule
import com.vellario.tms.ui.bill.viewmodel.ICollectRecordVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.SharedUtil

class CollectRecordVMImpl : BaseViewModel(), ICollectRecordVM {

    private val mModule = getModule(IBillModule::class.java)

    val listValue = MutableLiveData<List<BillCollectRecordBean>>()

    var id: String = ""

    //当前登录用户类型
    val userType = SharedUtil.getInt("user_type", 1)

    override fun loadData() {
        mModule.listRecord(userType, id).enqueue(object :
            ModuleCallback<BaseResponse<ReturnDataBean<BillCollectRecordBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<BillCollectRecordBean>>) {
                // Both failure paths set isHandle true, unlike the paged view models, which pass
                // their refresh flag.
                if (t.data?.list != null) {
                    listValue.value = t.data!!.list!!
                } else {
                    errorValue.value =
                        LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value =
                    LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }
}
