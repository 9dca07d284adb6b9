/*
 * Loads the pick-up details of one waybill, submits the filled-in pick-up sheet as a JSON string,
 * and records an arrival time, each through the waybill module. The caller sets id and carNum
 * before calling loadData or setArriveTime, because both are read when the request is built or
 * answered. A successful load stores the response in waybillPickUpInfoBean and sendDistrictCode
 * and pushes the goods list to listValue, while load failures go to the inherited errorValue.
 * Submit and arrival-time results each have their own LiveData, so an observer can tell which
 * action finished.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.beans.WaybillPickUpInfoBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.tms.ui.waybill.viewmodel.IUploadPickUpVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

import org.json.JSONObject

/**
 * 描述: 上传提货单界面vm实现类
 */

class UploadPickUpVMImpl : BaseViewModel(), IUploadPickUpVM {

    private val mModule = getModule(IWaybillModule::class.java)

    val listValue = MutableLiveData<List<WaybillGoodsInfoBean>>()
    var waybillPickUpInfoBean: WaybillPickUpInfoBean? = null
    val submitRes = MutableLiveData<LoadResBean>()
    val setArriveTimeRes = MutableLiveData<LoadResBean>()

    /**
     * Empty until the caller assigns it; loadData and setArriveTime send whatever value it holds
     * at the moment they are called.
     */
    var id = ""
    var carNum = ""
    var sendDistrictCode = ""

    override fun loadData() {
        mModule.getPickUpInfo(id)
            .enqueue(object : ModuleCallback<BaseResponse<WaybillPickUpInfoBean>>() {
                override fun onSuccess(t: BaseResponse<WaybillPickUpInfoBean>) {
                    // Only a null goods list counts as a load error; data with an empty list is
                    // posted as an empty list.
                    if (t.data?.list == null) {
                        errorValue.value = LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build()
                    } else {
                        waybillPickUpInfoBean = t.data
                        // Falls back to an empty string when the response has no district code, so
                        // the field is never null.
                        sendDistrictCode = t.data?.sendDistrictCode?:""
                        val list = t.data?.list?:ArrayList()
                        // carNum is not part of the response, so it is copied onto every goods
                        // bean here; changing carNum after the load does not update beans already
                        // posted.
                        for (bean in list) {
                            bean.carNum = carNum
                        }
                        listValue.value = list
                    }
                }

                override fun onError(status: Int, message: String) {
                    errorValue.value = LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
                }

            })
    }

    override fun submit(jsonStr: String) {
        mModule.uploadPickUp(jsonStr)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    submitRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("操作成功")
                        .build()
                }

                override fun onError(status: Int, message: String) {
                    submitRes.value = LoadResBean.builder()
                        .isHandle(false)
                        .message(message)
                        .build()
                }
            })
    }

    override fun setArriveTime(time: String) {
        mModule.setArriveTime(id, time)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    setArriveTimeRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("设置成功")
                        .build()
                }

                override fun onError(status: Int, message: String) {
                    setArriveTimeRes.value = LoadResBean.builder()
                        .isHandle(false)
                        .message(message)
                        .build()
                }
            })
    }
}
