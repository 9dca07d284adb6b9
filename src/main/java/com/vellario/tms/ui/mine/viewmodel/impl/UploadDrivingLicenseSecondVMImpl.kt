/*
 * Turns an uploaded image of the driving licence's second side into editable form rows.
 * uploadSecond sends the image through FileModuleImpl. On success it publishes the returned image
 * in uploadSuccess and passes the OCR result to initContent, which builds InputBean rows and
 * publishes them in contentValue. Numeric values lose their unit text and become null when they
 * fail validation, and dates are kept only when they match an expected pattern. isFromGua and
 * carLength are read while the rows are built, so they must be set before initContent runs.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.OCRBean
import com.vellario.common.beans.OCRResultBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.IUploadDrivingLicenseSecondVM
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.callback.UploadCallback
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil

import timber.log.Timber

class UploadDrivingLicenseSecondVMImpl : BaseViewModel(), IUploadDrivingLicenseSecondVM {

  /**
   * When true, initContent leaves out the row with index 7. The rows after it keep their fixed
   * index values, so index and list position differ from index 8 on.
   */
  var isFromGua: Boolean = false

  private val mFileModel: FileModuleImpl = FileModuleImpl()
  val uploadSuccess: MutableLiveData<ImageBean> = MutableLiveData()

  val contentValue: MutableLiveData<List<InputBean>> = MutableLiveData()

  /**
   * Copied into the index-7 row each time initContent runs; changing it later does not update a
   * list that is already published.
   */
  var carLength: String = ""

  /**
   * Builds a new list on every call and replaces contentValue with it, so edits held in the
   * previous list are not carried over. A null result still produces every row, with null or empty
   * values.
   */
  override fun initContent(result: OCRResultBean?) {
    val list: MutableList<InputBean> = ArrayList()

    // 核定载人数
    var approvedPassenger: String? = result?.getParams("核定载人数", "")
    // Unit text is stripped before the check: "总2人" loses 总, then 人, and ends as "2". Anything
    // that still fails StringUtil.isNumberStr becomes null, leaving the row empty.
    if (StringUtil.contains(approvedPassenger, "总")) {
      approvedPassenger = StringUtil.replace(approvedPassenger!!, "总", "")
    }
    if (StringUtil.contains(approvedPassenger, "人")) {
      approvedPassenger = StringUtil.replace(approvedPassenger!!, "人", "")
    }
    if (!StringUtil.isNumberStr(approvedPassenger)) {
      approvedPassenger = null
    }
    val passengerBean: InputBean = InputBean()
    passengerBean.index = 0
    passengerBean.tag = "核定载人数(人)"
    passengerBean.value = approvedPassenger
    passengerBean.hint = "请输入核定载人数"
    passengerBean.type = 2
    passengerBean.inputType = 1
    list.add(passengerBean)

    // 总质量
    var totalMass: String? = result?.getParams("总质量", "")
    // "kg" is removed before "k", so "1500kg" becomes "1500" and a lone "k" is still caught by the
    // second check. The result must pass StringUtil.isMoneyStr or the row stays empty; the other
    // mass fields repeat these steps.
    if (StringUtil.contains(totalMass, "kg")) {
      totalMass = StringUtil.replace(totalMass!!, "kg", "")
    }
    if (StringUtil.contains(totalMass, "k")) {
      totalMass = StringUtil.replace(totalMass!!, "k", "")
    }
    if (!StringUtil.isMoneyStr(totalMass)) {
      totalMass = null
    }
    val massBean: InputBean = InputBean()
    massBean.index = 1
    massBean.tag = "总质量(kg)"
    massBean.value = totalMass
    massBean.hint = "请输入总质量"
    massBean.type = 2
    massBean.inputType = 2
    list.add(massBean)

    // 整备质量
    var quality: String? = result?.getParams("整备质量", "")
    if (StringUtil.contains(quality, "kg")) {
      quality = StringUtil.replace(quality!!, "kg", "")
    }
    if (StringUtil.contains(quality, "k")) {
      quality = StringUtil.replace(quality!!, "k", "")
    }
    if (!StringUtil.isMoneyStr(quality)) {
      quality = null
    }
    val qualityBean: InputBean = InputBean()
    qualityBean.index = 2
    qualityBean.tag = "整备质量(kg)"
    qualityBean.value = quality
    qualityBean.hint = "请输入整备质量"
    qualityBean.type = 2
    qualityBean.inputType = 2
    list.add(qualityBean)

    // 核定载质量
    var approvalLoadWeight: String? = result?.getParams("核定载质量", "")
    if (StringUtil.contains(approvalLoadWeight, "kg")) {
      approvalLoadWeight = StringUtil.replace(approvalLoadWeight!!, "kg", "")
    }
    if (StringUtil.contains(approvalLoadWeight, "k")) {
      approvalLoadWeight = StringUtil.replace(approvalLoadWeight!!, "k", "")
    }
    if (!StringUtil.isMoneyStr(approvalLoadWeight)) {
      approvalLoadWeight = null
    }
    val loadWeightBean: InputBean = InputBean()
    loadWeightBean.index = 3
    loadWeightBean.tag = "核定载质量(kg)"
    loadWeightBean.value = approvalLoadWeight
    loadWeightBean.hint = "请输入核定载质量"
    loadWeightBean.type = 2
    loadWeightBean.inputType = 2
    list.add(loadWeightBean)

    // 外部尺寸
    val size: Array<String>? = result?.getSize("外部尺寸", "×")
    val carLengthBean: InputBean = InputBean()
    carLengthBean.index = 4
    carLengthBean.tag = "证件车长(mm)"
    carLengthBean.value = if (size != null) size[0].toString() else ""
    carLengthBean.hint = "请输入证件车长"
    carLengthBean.type = 2
    carLengthBean.inputType = 2
    list.add(carLengthBean)

    val carWidthBean: InputBean = InputBean()
    carWidthBean.index = 5
    carWidthBean.tag = "证件车宽(mm)"
    carWidthBean.value = if (size != null) size[1].toString() else ""
    carWidthBean.hint = "请输入证件车宽"
    carWidthBean.type = 2
    carWidthBean.inputType = 2
    list.add(carWidthBean)

    val carHeightBean: InputBean = InputBean()
    carHeightBean.index = 6
    carHeightBean.tag = "证件车高(mm)"
    carHeightBean.value = if (size != null) size[2].toString() else ""
    carHeightBean.hint = "请输入证件车高"
    carHeightBean.type = 2
    carHeightBean.inputType = 2
    list.add(carHeightBean)

    if (!isFromGua) {
      val carLength: InputBean = InputBean()
      carLength.index = 7
      carLength.tag = "车长(米)"
      carLength.value = this.carLength
      carLength.hint = "请选择车长"
      carLength.isRight = true
      list.add(carLength)
    }

    // 准牵引总质量
    var tracteTotal: String? = result?.getParams("准牵引总质量", "")
    if (StringUtil.contains(tracteTotal, "kg")) {
      tracteTotal = StringUtil.replace(tracteTotal!!, "kg", "")
    }
    if (StringUtil.contains(tracteTotal, "k")) {
      tracteTotal = StringUtil.replace(tracteTotal!!, "k", "")
    }
    if (!StringUtil.isMoneyStr(tracteTotal)) {
      tracteTotal = null
    }
    val tracteBean: InputBean = InputBean()
    tracteBean.index = 8
    tracteBean.tag = "准牵引总质量(kg)"
    tracteBean.value = tracteTotal
    tracteBean.hint = "请输入准牵引总质量"
    tracteBean.type = 2
    tracteBean.inputType = 2
    list.add(tracteBean)

    // 强制报废日期
    val date: String? = getScrapDate(result?.getParams("强制报废期", ""))
    val scrapDateBean: InputBean = InputBean()
    scrapDateBean.index = 9
    scrapDateBean.tag = "强制报废期止"
    scrapDateBean.value = date
    scrapDateBean.hint = "请选择强制报废日期"
    scrapDateBean.isRight = true
    list.add(scrapDateBean)

    // 检验有效期至
    val cleanedData: String? = getValidityDate(result?.getParams("检验有效期", ""))
    val validityBean: InputBean = InputBean()
    validityBean.index = 10
    validityBean.tag = "检验有效期至"
    validityBean.value = cleanedData
    validityBean.hint = "请选择检验有效期"
    validityBean.isRight = true
    list.add(validityBean)

    this.contentValue.value = list
  }

  private fun getScrapDate(date: String?): String? {
    // Returns the input unchanged when DateUtil accepts it as yyyy-MM-dd, with no reformatting;
    // otherwise it returns null.
    if (DateUtil.isDate(date, "yyyy-MM-dd")) {
      return date
    }
    return null
  }

  private fun getValidityDate(date: String?): String? {
    if (StringUtil.isNotBlank(date)) {
      // Each θ becomes 0 before parsing, so yyyy年θ5月 is read as yyyy年05月 and returned as yyyy-05.
      // Blank or non-matching input returns null.
      val fixedDate: String = StringUtil.replace(date ?: "", "θ", "0")
      if (DateUtil.isDate(fixedDate, "yyyy年MM月")) {
        return DateUtil.transformDate(fixedDate, "yyyy年MM月", "yyyy-MM")
      }
    }
    return null
  }

  /**
   * Accept, progress and completion events are only logged; only onSuccess and onError change
   * LiveData.
   */
  override fun uploadSecond(path: String) {
    mFileModel.uploadDrivingLicenseSecond(
      path,
      object : UploadCallback<OCRBean>() {
        override fun onAccept(acceptStr: String) {
          Timber.e(acceptStr)
        }

        override fun onProgress(bean: ProgressBean) {
          Timber.e("total: ${bean.total}, progress: ${bean.progress}")
        }

        override fun onComplete(completeMsg: String) {
          Timber.e(completeMsg)
        }

        // A missing imgData counts as failure even if form data came back, and shows a fixed
        // toast. With imgData present, initContent still runs, taking null when formDataObj is
        // missing, so the form then shows empty rows.
        override fun onSuccess(t: OCRBean?) {
          if (t?.imgData != null) {
            uploadSuccess.value = t.imgData
            Timber.e("result = ${t.formDataFormat}")
            initContent(if (t.formDataObj != null) t.formDataObj!!.data else null)
          } else {
            toastValue.value = "上传图片出错"
          }
        }

        override fun onError(message: String) {
          Timber.e(message)
          toastValue.value = message
        }
      }
    )
  }
}
