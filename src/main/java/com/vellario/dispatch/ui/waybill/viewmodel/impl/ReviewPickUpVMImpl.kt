/*
 * Loads pick-up info for the waybill held in id and copies driver, price and payment fields into
 * mutable properties that the screen reads after loading. Callers set id before loadData, and
 * carNum before the response arrives, because both are read only then.
 */
package com.vellario.dispatch.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.beans.WaybillPickUpInfoBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.dispatch.ui.waybill.viewmodel.IReviewPickUpVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

class ReviewPickUpVMImpl : BaseViewModel(), IReviewPickUpVM {
    private val mModule = getModule(IWaybillModule::class.java)
    val listValue = MutableLiveData<List<WaybillGoodsInfoBean>>()
    var id = ""
    var carNum = ""
    var easemobId = ""
    var driverName: String? = null
    var driverTel: String? = null
    var driverId: String = ""
    var carrierTotalPrice = 0.0
    var carrierPaymentMethod = 0

    override fun loadData() {
        mModule.getPickUpInfo(id).enqueue(object : ModuleCallback<BaseResponse<WaybillPickUpInfoBean>>() {
            override fun onSuccess(t: BaseResponse<WaybillPickUpInfoBean>) {
                // These fields are assigned even when data is null, resetting the driver values to
                // empty strings and the price to 0.0.
                driverId = t.data?.driverId ?:""
                easemobId = t.data?.easemobId?:""
                driverTel = t.data?.driverTel?:""
                driverName = t.data?.driverName?:""

                carrierTotalPrice = t.data?.carrierTotalPrice ?: 0.0
                // Unlike the other fields, a missing payment method keeps the current value
                // instead of being reset.
                carrierPaymentMethod = t.data?.carrierPaymentMethod?:carrierPaymentMethod

                if(t.data?.list != null){
                    val listValue = t.data?.list ?:ArrayList()
                    // Every goods row is stamped with this model's carNum, overwriting any value
                    // from the server.
                    listValue.forEach { it.carNum = carNum }
                    this@ReviewPickUpVMImpl.listValue.value = listValue
                }else{
                    // Both failure paths publish errorValue with isHandle true.
                    errorValue.value = LoadResBean.builder().isHandle(true)
                        .message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true)
                    .message(message).build()
            }
        })
    }
}
