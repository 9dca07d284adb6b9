/*
 * Loads an address list and an area list through the order module and publishes each as LiveData
 * for observers. loadData sends the six public filter fields exactly as they stand when it is
 * called, so callers set them first. Successful results go to listAddress or listArea. Failures go
 * to the shared errorValue, built with isHandle true for addresses and false for areas.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.AreaBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.dispatch.ui.workbench.viewmodel.ISelectAddressVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean

class SelectAddressVMImpl: BaseViewModel(), ISelectAddressVM{

    /**
     * One module instance is taken when the view model is built, and both loads share it.
     */
    private val mModule = getModule(IOrderModule::class.java)

    val listAddress = MutableLiveData<List<AddressBean>>()

    val listArea = MutableLiveData<List<AreaBean>>()

    /**
     * Sent unchanged to listAddress. The empty-string defaults of the filters below are also sent
     * as they are, not dropped.
     */
    var type: Int = 1

    var clientId: String = ""

    var provinceCode: String = ""

    var cityCode: String = ""

    var districtCode: String = ""

    var name: String = ""

    override fun loadData() {

        mModule.listAddress(type, clientId, provinceCode, cityCode, districtCode, name).enqueue(
            object: ModuleCallback<BaseResponse<ReturnDataBean<AddressBean>>>(){
                override fun onSuccess(t: BaseResponse<ReturnDataBean<AddressBean>>) {
                    // Only a null data or null list counts as failure here, so an empty address
                    // list is still published.
                    if(t.data?.list!=null){
                        listAddress.value = t.data!!.list
                    }else{
                        // The fixed message is used because the server gave success but no list.
                        errorValue.value = LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
                }

            }
        )
    }

    override fun loadArea() {
        mModule.loadArea().enqueue(
            object: ModuleCallback<BaseResponse<ReturnDataBean<AreaBean>>>(){
                override fun onSuccess(t: BaseResponse<ReturnDataBean<AreaBean>>) {
                    // Stricter than loadData: an empty area list is also treated as a failure and
                    // reported with the fixed message.
                    if(t.data?.list!=null&&t.data!!.list!!.isNotEmpty()){
                        listArea.value = t.data!!.list
                        return
                    }else{
                        errorValue.value = LoadResBean.builder()
                            .isHandle(false)
                            .message("加载区域信息失败")
                            .build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    // The server's own message is passed through, with the same isHandle flag as
                    // the empty-list case.
                    errorValue.value = LoadResBean.builder()
                        .isHandle(false)
                        .message(message)
                        .build()
                }

            }
        )
    }
}
