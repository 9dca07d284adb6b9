/*
 * View model for a transport permit screen: it uploads a permit photo, receives the image and OCR
 * fields, and turns them into a twelve-row editable form. uploadPicture sends the file through the
 * file module, and the callback's onSuccess publishes the image to uploadSuccess, then rebuilds
 * the form by calling initContent with the OCR data. Failures and missing image data go to
 * toastValue instead. initContent can also be called directly, including with null, to build a
 * blank form.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.OCRBean
import com.vellario.common.beans.OCRResultBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.IUploadTransportPermitVM
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.callback.UploadCallback
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil
import timber.log.Timber

class UploadTransportPermitVMImpl : BaseViewModel(),
    IUploadTransportPermitVM {
    /**
     * One upload module per view model; every upload from this screen goes through it.
     */
    private val mFileModel = FileModuleImpl()

    /**
     * Set only when the upload response carries image data.
     */
    val uploadSuccess = MutableLiveData<ImageBean>()
    /**
     * Replaced as a whole list on every initContent call, so observers redraw all rows and lose
     * any unsaved edits.
     */
    val contentValue = MutableLiveData<List<InputBean>>()
    val loadCarTypeRes = MutableLiveData<String>()

    /**
     * Builds rows with index 0 to 11 in display order. Each row reads one OCR key, and some keys
     * differ from the row's own tag. With a null result, the safe calls leave most values null,
     * but the three size rows get an empty string because of their elvis fallback.
     */
    override fun initContent(result: OCRResultBean?) {
        val datas = arrayListOf<InputBean>()
        datas.add(InputBean().apply {
            index = 0
            tag = "道路运输证号"
            value = result?.getParams("营运证号", "")
            hint = "请输入道路运输证号"
            type = 2
        })
        datas.add(InputBean().apply {
            index = 1
            tag = "业户名称"
            value = result?.getParams("业户名称", "")
            hint = "请输入业户名称"
            type = 2
        })
        datas.add(InputBean().apply {
            index = 2
            tag = "地址"
            value = result?.getParams("地址", "")
            hint = "请输入地址"
            type = 2
        })
        datas.add(InputBean().apply {
            index = 3
            tag = "车牌号"
            value = result?.getParams("车辆号牌", "")
            hint = "请输入车牌号"
            type = 2
        })
        datas.add(InputBean().apply {
            index = 4
            tag = "经营许可证"
            value = result?.getParams("经营许可证号", "")
            hint = "请输入经营许可证"
            type = 2
            // Only this row asks for a plain text keyboard; rows 6 to 9 ask for numeric ones.
            inputType = android.text.InputType.TYPE_CLASS_TEXT
        })
        datas.add(InputBean().apply {
            index = 5
            tag = "车辆类型"
            value = result?.getParams("车辆类型", "")
            hint = "请输入车辆类型"
            type = 2
        })
        datas.add(InputBean().apply {
            index = 6
            tag = "吨(座)位(吨)"
            value = result?.getParams("吨(座)位", "")
            hint = "请输入吨(座)位"
            type = 2
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
        })
        // The elvis fallback makes this value an empty string instead of null when OCR is absent;
        // the same applies to width and height.
        val carLong = result?.getParams("车长", "") ?: ""
        datas.add(InputBean().apply {
            index = 7
            tag = "证件车长(mm)"
            value = carLong
            hint = "请输入证件车长"
            type = 2
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
        })
        val carWidth = result?.getParams("车宽", "") ?: ""
        datas.add(InputBean().apply {
            index = 8
            tag = "证件车宽(mm)"
            value = carWidth
            hint = "请输入证件车宽"
            type = 2
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
        })
        val carHeight = result?.getParams("车高", "") ?: ""
        datas.add(InputBean().apply {
            index = 9
            tag = "证件车高(mm)"
            value = carHeight
            hint = "请输入证件车高"
            type = 2
            inputType = android.text.InputType.TYPE_CLASS_NUMBER
        })
        datas.add(InputBean().apply {
            index = 10
            tag = "经营范围"
            value = result?.getParams("经营范围", "")
            hint = "请输入经营范围"
            type = 2
        })
        // This row sets no type and marks right instead. Its value goes through getIssueDate, so a
        // blank OCR date stays null.
        datas.add(InputBean().apply {
            index = 11
            tag = "发证日期"
            value = getIssueDate(result?.getParams("发证日期", ""))
            hint = "请选择发证日期"
            right = true
        })

        // LiveData.setValue must run on the main thread, so initContent needs the main thread too.
        contentValue.value = datas
    }

    /**
     * 将 yyyy.MM.dd 格式的发证日期转为 yyyy-MM-dd，空白时返回 null
     */
    private fun getIssueDate(date: String?) =
        if (StringUtil.isNotBlank(date)) {
            DateUtil.transformDate(date ?: "", "yyyy.MM.dd", "yyyy-MM-dd")
        } else {
            null
        }

    /**
     * Runs asynchronously; all outcomes come back through the callback below.
     */
    override fun uploadPicture(path: String) {
        mFileModel.uploadTransportPermit(path, object :
            UploadCallback<OCRBean>() {
            // These three hooks only log and change no state.
            override fun onAccept(acceptStr: String) {
                Timber.e(acceptStr)
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e(completeMsg)
            }

            override fun onSuccess(t: OCRBean?) {
                // The form is rebuilt only when image data is present. A response without it shows
                // the generic error, even if OCR fields came back.
                if (t?.imgData != null) {
                    uploadSuccess.value = t.imgData!!
                    Timber.e("result = ${t.formDataFormat}")
                    // If formDataObj or its data is null, this resets the form to blank rows.
                    initContent(t.formDataObj?.data)
                } else {
                    toastValue.value =
                        "上传图片出错"
                }
            }

            // The error text is shown as is, and the current form and image stay unchanged.
            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }
        })
    }
}
