/*
 * Supplies the bill screen's four tab titles and loads the area list from IOrderModule. A
 * non-empty list goes to listArea, and any failure goes as text to areaError.
 */
package com.vellario.tms.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.AreaBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.tms.ui.bill.viewmodel.IBillVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

class BillVMImpl : BaseViewModel(), IBillVM {

    private val mModule = getModule(IOrderModule::class.java)

    val indicatorValue = MutableLiveData<List<String>>()

    val listArea = MutableLiveData<List<AreaBean>>()

    val areaError = MutableLiveData<String>()

    override fun initIndicator() {
        // The tab order is fixed: positions 0 to 3 map to these titles in this order.
        indicatorValue.value = ArrayList<String>().also {
            it.add("预估运费")
            it.add("待对账")
            it.add("已对账")
            it.add("已收款")
        }
    }

    override fun loadArea() {
        mModule.loadArea().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<AreaBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<AreaBean>>) {
                // A missing or empty list counts as a failure, so listArea never receives an empty
                // list.
                if (t.data?.list == null || t.data!!.list!!.isNullOrEmpty()) {
                    areaError.value = "加载区域信息失败"
                } else {
                    listArea.value = t.data!!.list!!
                }
            }

            override fun onError(status: Int, message: String) {
                // Server or network errors pass their message straight to areaError.
                areaError.value = message
            }
        })
    }

}
