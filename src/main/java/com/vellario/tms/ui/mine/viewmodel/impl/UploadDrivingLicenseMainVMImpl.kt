/*
 * Drives the form for the main page of a vehicle driving license: it uploads a photo, takes the
 * recognized fields from the reply and turns them into InputBean rows published through
 * contentValue. Car types and emission standards are fetched through the common module into their
 * own LiveData, and a failure posts error text to a separate LiveData. Car types are also kept
 * privately so that initContent can drop a recognized car type that is not among the loaded
 * options. loadCarType must therefore succeed before an upload result arrives, or the car type row
 * is always cleared.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.DrivingLicenseMainBean
import com.vellario.common.beans.DrivingLicenseMainResultBean
import com.vellario.common.beans.EmissionStandardBean
import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.IUploadDrivingLicenseMainVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback
import com.qcloud.qclib.utils.StringUtil

import timber.log.Timber

class UploadDrivingLicenseMainVMImpl : BaseViewModel(), IUploadDrivingLicenseMainVM {
    private val mFileModel = FileModuleImpl()
    private val mCommonModule = getModule(ICommonModule::class.java)

    /**
     * When true, initContent leaves out the "是否入网" and "车辆排放标准" rows, so it must be set before
     * initContent runs.
     */
    var isGua: Boolean = false

    /**
     * Receives the uploaded image only when the upload reply carries imgData.
     */
    val uploadSuccess = MutableLiveData<ImageBean>()
    /**
     * Replaced with a whole new list each time initContent runs.
     */
    val contentValue = MutableLiveData<List<InputBean>>()

    val listCarType = MutableLiveData<List<KeyValueBean>>()
    val loadCarTypeRes = MutableLiveData<String>()
    val listEmissionStandard = MutableLiveData<List<EmissionStandardBean>>()
    val loadEmissionRes = MutableLiveData<String>()

    /**
     * Copy of the last car types that loaded successfully, read only by isRightCarType. It starts
     * empty.
     */
    private var listCarType2: List<KeyValueBean> = ArrayList()

    /**
     * 初始化 内容 是否入网  车辆排放标准 车牌号 ........
     */
    override fun initContent(result: DrivingLicenseMainResultBean?) {
        // Rows are added in display order. Index is a fixed field id, not the list position. With
        // isGua false the order is 0, 11, 1 to 10. With isGua true it starts at 1.
        val list = ArrayList<InputBean>()

        // This bean is always created but is added to the list only when isGua is false.
        val bean = InputBean()
        if (!isGua) {
            bean.index = 0
            bean.tag = "是否入网"
            bean.value = "是"
            // Key 1 goes with the preselected value "是".
            bean.key = 1
            bean.hint = "请选择是否入网"
            bean.isRight = true
            list.add(bean)

            val bean1 = InputBean()
            bean1.index = 11
            bean1.tag = "车辆排放标准"
            bean1.value = ""
            bean1.hint = "请选择车辆排放标准"
            bean1.isRight = true
            list.add(bean1)
        }

        val bean1 = InputBean()
        bean1.index = 1
        bean1.tag = "车牌号"
        // If result is null, every recognized field is null, so these rows show only their hints.
        bean1.value = result?.carNumber?.words
        bean1.hint = "请输入车牌号"
        bean1.type = 2
        list.add(bean1)

        val bean2 = InputBean()
        bean2.index = 2
        bean2.tag = "车辆类型"
        // For example, if recognition returns a car type missing from listCarType2, or that list
        // is still empty, the value becomes "" and the user must pick one.
        val carType = result?.carType?.words ?: ""
        // only keep the recognized car type if it is one of the loaded options
        bean2.value = if (isRightCarType(carType)) result?.carType?.words else ""
        // Key stays -1 even when a recognized value is kept. Only the text is filled in here.
        bean2.key = -1
        bean2.hint = "请选择车辆类型"
        bean2.isRight = true
        list.add(bean2)

        val bean3 = InputBean()
        bean3.index = 3
        bean3.tag = "所有人"
        bean3.hint = "请输入所有人"
        bean3.value = result?.owner?.words
        bean3.type = 2
        list.add(bean3)

        val bean4 = InputBean()
        bean4.index = 4
        bean4.tag = "住址"
        bean4.hint = "请输入住址"
        bean4.value = result?.address?.words
        bean4.type = 2
        list.add(bean4)

        val bean5 = InputBean()
        bean5.index = 5
        bean5.tag = "使用性质"
        bean5.hint = "请输入使用性质"
        bean5.value = result?.natureOfUse?.words
        bean5.type = 2
        list.add(bean5)

        val bean6 = InputBean()
        bean6.index = 6
        bean6.tag = "品牌型号"
        bean6.hint = "请输入品牌型号"
        bean6.value = result?.brand?.words
        bean6.type = 2
        list.add(bean6)

        val bean7 = InputBean()
        bean7.index = 7
        bean7.tag = "车辆识别代号"
        bean7.hint = "请输入车辆识别代号"
        bean7.value = result?.idNumber?.words
        bean7.type = 2
        list.add(bean7)

        val bean8 = InputBean()
        bean8.index = 8
        bean8.tag = "发动机号码"
        bean8.hint = "请输入发动机号码"
        bean8.value = result?.engineNumber?.words
        bean8.type = 2
        // Engine number is the only row that sets inputType.
        bean8.inputType = 3
        list.add(bean8)

        val bean9 = InputBean()
        bean9.index = 9
        bean9.tag = "注册日期"
        bean9.hint = "请选择注册日期"
        // Both date rows use the formatted strings from result rather than raw words.
        bean9.value = result?.registerDateFormat
        bean9.isRight = true
        list.add(bean9)

        val bean10 = InputBean()
        bean10.index = 10
        bean10.tag = "发证日期"
        bean10.hint = "请选择发证日期"
        bean10.value = result?.issueDateFormat
        bean10.isRight = true
        list.add(bean10)

        // Uses setValue, so this must run on the main thread.
        contentValue.value = list
    }

    /**
     * 加载车辆类型
     */
    override fun loadCarType() {
        mCommonModule.loadCarType()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                    // A null data or list becomes an empty list, both here and in the private copy
                    // used for matching.
                    listCarType.value = t.data?.list ?: ArrayList()
                    listCarType2 = t.data?.list ?: ArrayList()
                }

                override fun onError(status: Int, message: String) {
                    Timber.e(message)
                    // On failure listCarType2 keeps its previous content, so matching still uses
                    // older options if there are any.
                    loadCarTypeRes.value = "获取车辆类型失败"
                }

            })
    }

    /**
     * 加载排放标准
     */
    override fun loadEmissionStandard() {
        mCommonModule.loadEmissionStandard()
            .enqueue(object :
                ModuleCallback<BaseResponse<ReturnDataBean<EmissionStandardBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<EmissionStandardBean>>) {
                    // A null data or list publishes an empty list rather than nothing.
                    listEmissionStandard.value = t.data?.list ?: ArrayList()
                }

                override fun onError(status: Int, message: String) {
                    Timber.e(message)
                    loadEmissionRes.value = "获取车辆排放标准失败"
                }

            })
    }

    /**
     * Sends the image file at path. Accept, progress and completion are only logged. The form is
     * rebuilt only in onSuccess.
     */
    override fun uploadMain(path: String) {
        mFileModel.uploadDrivingLicenseMain(path, object :
            UploadCallback<DrivingLicenseMainBean>() {
            override fun onAccept(acceptStr: String) {
                Timber.e(acceptStr)
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e(completeMsg)
            }

            override fun onSuccess(t: DrivingLicenseMainBean?) {
                if (t?.imgData != null) {
                    uploadSuccess.value = t.imgData!!
                    Timber.e("result = ${t.formDataObj}")
                    // If words_result is null, initContent still builds every row, with empty
                    // recognized values.
                    initContent(t.formDataObj?.words_result)
                } else {
                    // A null reply and a reply without imgData both end here, and the form is not
                    // rebuilt.
                    toastValue.value = "上传图片出错"
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                // Shows the upload error message to the user unchanged.
                toastValue.value = message
            }
        })
    }

    /**
     * Scans the loaded car types and compares each value with StringUtil.isEquals. An empty list
     * gives false.
     */
    private fun isRightCarType(carType: String): Boolean {
        for (bean in listCarType2) {
            if (StringUtil.isEquals(bean.value, carType))
                return true
        }

        return false
    }
}
