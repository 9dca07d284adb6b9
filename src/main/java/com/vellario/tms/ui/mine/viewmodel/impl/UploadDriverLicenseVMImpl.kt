/*
 * Drives the driver-licence binding flow. uploadPicture sends a licence photo through the file
 * module's licence upload, posts the stored image to uploadSuccess, and rebuilds the form from the
 * recognised fields. initContent can also be called directly to build a blank or prefilled form on
 * contentValue. uploadEmployment posts a second uploaded picture to employmentRes, and submit
 * binds the assembled SubmitDriverLicenseBean, passing isBindMyself through. Upload failures show
 * as text on toastValue, and the submit outcome goes to errorValue.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.DriverLicenseBean
import com.vellario.common.beans.DriverLicenseResultBean
import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.SubmitDriverLicenseBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IDriverModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.IUploadDriverLicenseVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback

import org.json.JSONObject

import timber.log.Timber

class UploadDriverLicenseVMImpl : BaseViewModel(), IUploadDriverLicenseVM {

    private val mFileModel: FileModuleImpl = FileModuleImpl()
    private val mModule: IDriverModule = getModule(IDriverModule::class.java)

    val uploadSuccess = MutableLiveData<ImageBean>()
    val contentValue = MutableLiveData<List<InputBean>>()
    val employmentRes = MutableLiveData<UploadFileBean>()
    /**
     * Forwarded unchanged to bindDriverLicense and read when submit runs, so it must be set before
     * submit.
     */
    var isBindMyself = false

    // Builds the licence form fields, prefilled from the recognised licence when given
    override fun initContent(result: DriverLicenseResultBean?) {
        // Nine fields are built in a fixed order, and each index equals its list position (0 to
        // 8). Fields marked isRight (gender and the four dates) have no type set, while the
        // free-text fields use type 2. With a null result every value is null except gender.
        val list = ArrayList<InputBean>()
        // Each run block gives its field its own bean, so the same local name can be reused for
        // every field.
        run {
            val bean = InputBean()
            bean.index = 0
            bean.tag = "姓名"
            bean.value = result?.name?.words
            bean.hint = "请输入姓名"
            bean.type = 2
            list.add(bean)

        }
        run {
            val bean = InputBean()
            bean.index = 1
            bean.tag = "身份证号"
            bean.value = result?.idNumber?.words
            bean.hint = "请输入身份证号"
            bean.type = 2
            bean.inputType = 3
            list.add(bean)
        }
        run {
            val bean = InputBean()
            bean.index = 2
            bean.tag = "性别"
            // Gender is never taken from the recognised result; it always starts at this fixed
            // option with key 1.
            bean.value = "男"
            bean.key = 1
            bean.hint = "请选择性别"
            bean.isRight = true
            list.add(bean)

        }
        run {
            val bean = InputBean()
            bean.index = 3
            bean.tag = "住址"
            bean.hint = "请输入住址"
            bean.value = result?.address?.words
            bean.type = 2
            list.add(bean)

        }
        run {
            val bean = InputBean()
            bean.index = 4
            bean.tag = "出生日期"
            bean.hint = "请选择出生日期"
            // Dates come from the bean's preformatted strings rather than from the raw recognised
            // words used by the text fields.
            bean.value = result?.birthdayFormat
            bean.isRight = true
            list.add(bean)

        }
        run {
            val bean = InputBean()
            bean.index = 5
            bean.tag = "准驾车型"
            bean.hint = "请输入准驾车型"
            bean.value = result?.drivingModel?.words
            bean.type = 2
            bean.inputType = 3
            list.add(bean)

        }
        run {
            val bean = InputBean()
            bean.index = 6
            bean.tag = "初次领证日期"
            bean.hint = "请选择初次领证日期"
            bean.value = result?.firthDateFormat
            bean.isRight = true
            list.add(bean)

        }
        run {
            val bean = InputBean()
            bean.index = 7
            bean.tag = "有效期限开始日期"
            bean.hint = "请选择日期"
            bean.value = result?.beginDateFormat
            bean.isRight = true
            list.add(bean)

        }
        run {
            val bean = InputBean()
            bean.index = 8
            bean.tag = "有效期限结束日期"
            bean.hint = "请选择日期"
            bean.value = result?.endDateFormat
            bean.isRight = true
            list.add(bean)
        }

        // Posts a fresh list, replacing any list posted by an earlier call.
        contentValue.value = list
    }

    override fun uploadPicture(path: String) {
        mFileModel.uploadDriverLicense(path, object : UploadCallback<DriverLicenseBean>(){
            override fun onAccept(acceptStr: String) {
                Timber.e(acceptStr)
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e(completeMsg)
            }

            // Success requires only imgData. If formDataObj is null, initContent(null) still
            // rebuilds a blank form. The image is posted before the form, so observers receive the
            // picture first.
            override fun onSuccess(t: DriverLicenseBean?) {
                if (t?.imgData != null){
                    uploadSuccess.value = t.imgData!!
                    Timber.e("result = ${t.formDataObj}")
                    initContent(t.formDataObj?.words_result)
                } else {
                    toastValue.value = "上传图片出错"
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }

        })
    }

    override fun uploadEmployment(path: String) {
        mFileModel.uploadPicture(path, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onAccept(acceptStr: String) {
                Timber.e("onAccept: $acceptStr")
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e("onComplete: $completeMsg")
            }

            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                // Only the first returned file is used; a response without a list shows a fixed
                // upload-error message instead.
                if (t?.list != null){
                    employmentRes.value = t.list!![0]
                } else {
                    toastValue.value = "上传图片出错"
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }

        })
    }

    /**
     * Binding success and failure both land on errorValue, told apart by isHandle being true or
     * false.
     */
    override fun submit(bean: SubmitDriverLicenseBean) {
        mModule.bindDriverLicense(bean, isBindMyself).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>(){
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                errorValue.value = LoadResBean.builder().isHandle(true).message("已绑定成功").build()
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }
}
