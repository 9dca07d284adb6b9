/*
 * Builds editable form rows from an uploaded certificate image. uploadPicture sends the image
 * through FileModuleImpl, publishes the returned image in uploadSuccess and hands the OCR result
 * to initContent. initContent fills contentValue with one InputBean per field. Apart from the size
 * split, the tonnage unit and the issue date, values are copied through as read, without
 * validation.
 */
package com.vellario.tms.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.OCRBean
import com.vellario.common.beans.OCRResultBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.mine.viewmodel.IUploadIcCardVM
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.callback.UploadCallback
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil

import timber.log.Timber

class UploadIcCardVMImpl : BaseViewModel(), IUploadIcCardVM {

  private val mFileModel: FileModuleImpl = FileModuleImpl()
  private val mCommonModule: ICommonModule = getModule(ICommonModule::class.java)

  val uploadSuccess: MutableLiveData<ImageBean> = MutableLiveData()

  val contentValue: MutableLiveData<List<InputBean>> = MutableLiveData()
  val loadCarTypeRes: MutableLiveData<String> = MutableLiveData()

  /**
   * Always yields eleven rows with index 0 to 10 in list order, so index equals list position
   * here. A null result leaves the text values null and the size rows empty.
   */
  override fun initContent(result: OCRResultBean?) {
    val list: MutableList<InputBean> = ArrayList()

    val dealerName: InputBean = InputBean()
    dealerName.index = 0
    dealerName.tag = "业户名称"
    dealerName.value = result?.getParams("业户名称", "")
    dealerName.hint = "请输入业户名称"
    dealerName.type = 2
    list.add(dealerName)

    val carNo: InputBean = InputBean()
    carNo.index = 1
    carNo.tag = "车牌号"
    carNo.value = result?.getParams("车辆号码", "")
    carNo.hint = "请输入车牌号"
    carNo.type = 2
    list.add(carNo)

    val carType: InputBean = InputBean()
    carType.index = 2
    carType.tag = "车辆类型"
    carType.value = result?.getParams("车辆类型", "")
    carType.hint = "请输入车辆类型"
    carType.type = 2
    list.add(carType)

    // 吨(座)位
    var passenger: String? = result?.getParams("吨(座)位", "0")
    if (StringUtil.contains(passenger, "吨")) {
      passenger = StringUtil.replace(passenger!!, "吨", "")
    }
    val passengerBean: InputBean = InputBean()
    passengerBean.index = 3
    passengerBean.tag = "吨(座)位(吨)"
    passengerBean.value = passenger
    passengerBean.hint = "请输入吨(座)位"
    passengerBean.type = 2
    passengerBean.inputType = 1
    list.add(passengerBean)

    // 车辆尺寸
    val size: Array<String>? = result?.getSize("车辆尺寸", "*")
    val lengthBean: InputBean = InputBean()
    lengthBean.index = 4
    lengthBean.tag = "证件车长(mm)"
    if (size != null) {
      lengthBean.value = size[0].toString()
    } else {
      lengthBean.value = ""
    }
    lengthBean.hint = "请输入证件车长"
    lengthBean.type = 2
    lengthBean.inputType = 2
    list.add(lengthBean)

    val widthBean: InputBean = InputBean()
    widthBean.index = 5
    widthBean.tag = "证件车宽(mm)"
    if (size != null) {
      widthBean.value = size[1].toString()
    } else {
      widthBean.value = ""
    }
    widthBean.hint = "请输入证件车宽"
    widthBean.type = 2
    widthBean.inputType = 2
    list.add(widthBean)

    val heightBean: InputBean = InputBean()
    heightBean.index = 6
    heightBean.tag = "证件车高(mm)"
    if (size != null) {
      heightBean.value = size[2].toString()
    } else {
      heightBean.value = ""
    }
    heightBean.hint = "请输入证件车高"
    heightBean.type = 2
    heightBean.inputType = 2
    list.add(heightBean)

    val approvalNo: InputBean = InputBean()
    approvalNo.index = 7
    approvalNo.tag = "核发机关"
    approvalNo.value = result?.getParams("核发机关", "")
    approvalNo.hint = "请输入核发机关"
    approvalNo.type = 2
    list.add(approvalNo)

    val transportNo: InputBean = InputBean()
    transportNo.index = 8
    transportNo.tag = "道路运输证号"
    transportNo.value = result?.getParams("道路运输证号", "")
    transportNo.hint = "请输入道路运输证号"
    transportNo.type = 2
    transportNo.inputType = 0
    list.add(transportNo)

    // 发证日期
    val date: String? = getIssueDate(result?.getParams("发证日期", ""))
    val issueDate: InputBean = InputBean()
    issueDate.index = 9
    issueDate.tag = "发证日期"
    issueDate.value = date
    issueDate.hint = "请输入发证日期"
    issueDate.isRight = true
    list.add(issueDate)

    val icCard: InputBean = InputBean()
    icCard.index = 10
    icCard.tag = "IC卡"
    // Looked up with getParamsLike on 通卡 instead of an exact-key getParams call.
    icCard.value = result?.getParamsLike("通卡", "")
    icCard.hint = "请输入IC卡"
    icCard.type = 2
    icCard.inputType = 1
    list.add(icCard)

    this.contentValue.value = list
  }

  /**
   * Converts yyyy.MM.dd to yyyy-MM-dd through DateUtil.transformDate without checking the pattern
   * first; blank or null input returns null.
   */
  private fun getIssueDate(date: String?): String? {
    if (StringUtil.isNotBlank(date)) {
      return DateUtil.transformDate(date ?: "", "yyyy.MM.dd", "yyyy-MM-dd")
    }
    return null
  }

  /**
   * Accept, progress and completion events are only logged; onSuccess and onError are the only
   * callbacks that change LiveData.
   */
  override fun uploadPicture(path: String) {
    mFileModel.uploadICCard(
      path, object : UploadCallback<OCRBean>() {
        override fun onAccept(acceptStr: String) {
          Timber.e(acceptStr)
        }

        override fun onProgress(bean: ProgressBean) {
          Timber.e("total: ${bean.total}, progress: ${bean.progress}")
        }

        override fun onComplete(completeMsg: String) {
          Timber.e(completeMsg)
        }

        // No imgData means a fixed error toast, even if form data came back. Present imgData
        // always leads to initContent, which takes null when formDataObj is missing and so shows
        // empty rows.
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
