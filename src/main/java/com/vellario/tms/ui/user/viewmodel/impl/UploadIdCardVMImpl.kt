/*
 * Uploads three identity-card photos (front, back, and the holder with the card) and gathers their
 * server ids plus the recognised text fields into one SubmitIdCardBean. Each upload posts its
 * image to its own LiveData and writes only its own fields of idCard, so the three calls can
 * finish in any order without overwriting each other. Failures and empty results are reported
 * through the shared toastValue instead. clearData swaps in a fresh bean, discarding everything
 * collected so far.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.IDCardBackBean
import com.vellario.common.beans.IDCardMainBean
import com.vellario.common.beans.ImageBean
import com.vellario.common.beans.SubmitIdCardBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IFileModule
import com.vellario.common.module.impl.FileModuleImpl
import com.vellario.tms.ui.user.viewmodel.IUploadIdCardVM
import com.qcloud.qclib.beans.ProgressBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.UploadCallback
import timber.log.Timber

/**
 * 用户 上传身份证相关数据处理逻辑
 * @property fileModule IFileModule
 * @property idMainRes MutableLiveData<ImageBean>
 * @property idBackRes MutableLiveData<ImageBean>
 * @property idWithManRes MutableLiveData<UploadFileBean>
 */
class UploadIdCardVMImpl : BaseViewModel(), IUploadIdCardVM {

    private val fileModule: IFileModule = FileModuleImpl()

    val idMainRes = MutableLiveData<ImageBean>()
    val idBackRes = MutableLiveData<ImageBean>()
    val idWithManRes = MutableLiveData<UploadFileBean>()

    /**
     * Accumulates the submit payload across the three uploads. It is a var so clearData can
     * replace it, which means a reference taken before clearing still points at the old bean.
     */
    var idCard = SubmitIdCardBean()


    override fun uploadIdMain(file: String) {
        fileModule.uploadIDCardMain(file, object : UploadCallback<IDCardMainBean>() {
            // onAccept, onProgress and onComplete only log. The result is handled solely in
            // onSuccess or onError.
            override fun onAccept(acceptStr: String) {
                Timber.e(acceptStr)
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e(completeMsg)
            }

            override fun onSuccess(t: IDCardMainBean?) {
                // A missing imgData counts as a failure even if text recognition returned fields,
                // so nothing is copied into idCard in that case.
                if (t?.imgData != null) {
                    idMainRes.value = t.imgData!!
                    idCard.cardFrontImg = t.imgData?.id
                    Timber.e("result = ${t.formDataObj}")
                    // Each field is read through a safe-call chain, so a missing words_result or
                    // field sets that property to null instead of throwing. Any value from an
                    // earlier front upload is overwritten.
                    idCard.name = t.formDataObj?.words_result?.name?.words
                    idCard.sex = t.formDataObj?.words_result?.sex?.words
                    idCard.nation = t.formDataObj?.words_result?.nation?.words
                    idCard.birthday = t.formDataObj?.words_result?.birthday?.words
                    idCard.address = t.formDataObj?.words_result?.address?.words
                    idCard.identityCard = t.formDataObj?.words_result?.idNumber?.words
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

    override fun uploadIdBack(file: String) {
        fileModule.uploadIDCardBack(file, object : UploadCallback<IDCardBackBean>() {
            override fun onAccept(acceptStr: String) {
                Timber.e(acceptStr)
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e(completeMsg)
            }

            override fun onSuccess(t: IDCardBackBean?) {
                // Follows the same pattern as the front side, but fills the issuing authority and
                // the validity dates.
                if (t?.imgData != null) {
                    idBackRes.value = t.imgData!!
                    idCard.cardBackImg = t.imgData?.id
                    Timber.e("result = ${t.formDataObj}")
                    idCard.issueAuthority = t.formDataObj?.words_result?.issueAuthority?.words
                    // The recognised issue date is stored as effectiveDate.
                    idCard.effectiveDate = t.formDataObj?.words_result?.issueDate?.words
                    idCard.expiryDate = t.formDataObj?.words_result?.expirationDate?.words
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

    override fun uploadIdWithMan(file: String) {
        fileModule.uploadPicture(file, object : UploadCallback<ReturnDataBean<UploadFileBean>>() {
            override fun onAccept(acceptStr: String) {
                Timber.e(acceptStr)
            }

            override fun onProgress(bean: ProgressBean) {
                Timber.e("total: ${bean.total}, progress: ${bean.progress}")
            }

            override fun onComplete(completeMsg: String) {
                Timber.e(completeMsg)
            }

            override fun onSuccess(t: ReturnDataBean<UploadFileBean>?) {
                // A null response and an empty list are both treated as failure. Otherwise only
                // the first file in the list is used, and its id becomes takeCardImg.
                if (t?.list.isNullOrEmpty()) {
                    toastValue.value = "上传图片出错"
                } else {
                    idWithManRes.value = t?.list!![0]
                    idCard.takeCardImg = t.list!![0].id
                }
            }

            override fun onError(message: String) {
                Timber.e(message)
                toastValue.value = message
            }

        })
    }


    /**
     * Resets only the submit payload. The three image LiveData keep their last values.
     */
    override fun clearData() {
        idCard = SubmitIdCardBean()
    }

}
