/*
 * Fetches evaluation data for one waybill and republishes it as a single, complete three-item page
 * for a list view. Callers set waybillId and isStaff before they call loadData. The network
 * callback either passes the data to disposeData, which builds the page and posts it to listValue,
 * or posts a handled error to errorValue. isStaff changes only the order of the first two items.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.EvaluationBean
import com.vellario.common.beans.EvaluationDataBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.common.ui.waybill.viewmodel.ICheckEvaluationVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

class CheckEvaluationVMImpl : BaseViewModel(), ICheckEvaluationVM {

    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)

    val listValue: MutableLiveData<PageBean<EvaluationBean>> = MutableLiveData()
    /**
     * Must be set before loadData, because the empty default is sent unchanged.
     */
    var waybillId = ""
    var isStaff = false

    override fun loadData() {
        mModule.getEvaluation(waybillId).enqueue(object : ModuleCallback<BaseResponse<EvaluationDataBean>>() {
            override fun onSuccess(t: BaseResponse<EvaluationDataBean>) {
                if (t.data != null) {
                    disposeData(t.data!!)
                }else{
                    errorValue.value= LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value= LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    /**
     * Builds one item per section, tagged type 1, 2 and 3. For staff the resulting order is 2, 1,
     * 3, and otherwise it is 1, 2, 3.
     */
    private fun disposeData(data: EvaluationDataBean) {
        val list = arrayListOf<EvaluationBean>()

        val bean1 = EvaluationBean().apply {
            type = 1
            driver = data.sendEvaluateDriver
        }

        val bean2 = EvaluationBean().apply {
            type = 2
            consignor = data.driverEvaluateSend
        }

        val bean3 = EvaluationBean().apply {
            type = 3
            // Section 3 is always added last, even when data.list is null, so the page always
            // holds exactly three items.
            this.list = data.list
        }

        // Staff see the driver's evaluation of the consignor first
        if (isStaff){
            list.add(bean2)
            list.add(bean1)
        }else{
            list.add(bean1)
            list.add(bean2)
        }

        list.add(bean3)

        // The page is marked as both the first and the last, so the whole list arrives at once and
        // observers should expect no further pages.
        listValue.value = PageBean.builder<EvaluationBean>().isFirstPage(true).noMore(true).list(list).build()
    }

}
