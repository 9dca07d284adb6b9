/*
 * Builds the editable rows of an identity-card confirmation form from a SubmitIdCardBean and sends
 * the confirmed bean to the carrier module. initContent publishes seven InputBean rows through
 * contentValue, with index 0 to 6 matching each row's list position. submit reports its outcome
 * only through errorValue, with isHandle true on success and false on error.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.InputBean
import com.vellario.common.beans.SubmitIdCardBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarrierModule
import com.vellario.tms.ui.user.viewmodel.IIdCardConfirmVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

import org.json.JSONObject

class IdCardConfirmVMImpl : BaseViewModel(), IIdCardConfirmVM {

    /**
     * Each initContent call replaces the whole list rather than appending, so observers get a
     * complete set of rows on every update.
     */
    val contentValue: MutableLiveData<List<InputBean>> = MutableLiveData()
    private val mModule: ICarrierModule = getModule(ICarrierModule::class.java)

    /**
     * A null result still yields all seven rows with null values, so the form then shows only the
     * hints.
     */
    override fun initContent(result: SubmitIdCardBean?) {
        val mList: MutableList<InputBean> = ArrayList()
        var inputBean: InputBean = InputBean()
        inputBean.index = 0
        inputBean.tag = "姓名"
        inputBean.value = result?.name
        inputBean.hint = "请输入姓名"
        inputBean.type = 2
        mList.add(inputBean)
        inputBean = InputBean()
        inputBean.index = 1
        inputBean.tag = "身份证号"
        inputBean.value = result?.identityCard
        inputBean.hint = "请输入身份证号"
        inputBean.type = 2
        inputBean.inputType = 3
        mList.add(inputBean)
        inputBean = InputBean()
        inputBean.index = 2
        inputBean.tag = "性别"
        inputBean.value = result?.sex
        // The sex row is the only one that sets key, and it and both date rows set isRight instead
        // of type; these numeric codes are passed through unchanged.
        inputBean.key = 1
        inputBean.hint = "请选择性别"
        inputBean.isRight = true
        mList.add(inputBean)
        inputBean = InputBean()
        inputBean.index = 3
        inputBean.tag = "民族"
        inputBean.value = result?.nation
        inputBean.hint = "请输入民族"
        inputBean.type = 2
        mList.add(inputBean)
        inputBean = InputBean()
        inputBean.index = 4
        inputBean.tag = "地址"
        inputBean.value = result?.address
        inputBean.hint = "请输入地址"
        inputBean.type = 2
        mList.add(inputBean)
        inputBean = InputBean()
        inputBean.index = 5
        inputBean.tag = "有效期开始日期"
        inputBean.value = result?.effectiveDateFormat
        inputBean.hint = "请选择签发日期"
        inputBean.isRight = true
        mList.add(inputBean)
        inputBean = InputBean()
        inputBean.index = 6
        inputBean.tag = "有效期结束日期"
        inputBean.value = result?.expiryDateDateFormat
        inputBean.hint = "请选择失效日期"
        inputBean.isRight = true
        mList.add(inputBean)
        contentValue.value = mList
    }

    /**
     * The bean goes to bindIdCard unchanged and the call is asynchronous. The JSON body of a
     * success is ignored and only the fixed success message is posted.
     */
    override fun submit(bean: SubmitIdCardBean) {
        mModule.bindIdCard(bean).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                errorValue.value = LoadResBean.builder().isHandle(true).message("上传成功").build()
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }
}
