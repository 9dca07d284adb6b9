/*
 * Collects three identity card photos (front, back and one held by the person), uploads each
 * through the view model, and only then lets the user move on. Each picture view opens a camera or
 * album OCR screen. onActivityResult takes the returned file path, keeps it in currPicturePath,
 * shows a loading dialog and calls the matching upload. Each result observer refreshes its own
 * view; those observers and the toast observer all close the dialog and delete the file at
 * currPicturePath. The next button posts the view model's idCard on EventBus only after check
 * finds all three image fields filled, and hiding the fragment clears both the views and the view
 * model data.
 */
package com.vellario.tms.ui.user.widget

import android.app.Activity
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.vellario.common.base.BaseFragment
import com.vellario.common.ui.ocr.widget.OcrCameraActivity
import com.vellario.common.ui.ocr.widget.OcrPictureActivity
import com.vellario.common.widgets.customview.TakePictureView
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.UploadIdCardVMImpl
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.StringUtil

import org.greenrobot.eventbus.EventBus

class UploadIdCardFragment : BaseFragment<UploadIdCardVMImpl>() {

    /**
     * Path of the last picture returned by an OCR screen; a later result overwrites it, and the
     * observers delete this file once the view model answers.
     */
    private var currPicturePath = ""

    /**
     * Nothing is fetched on load; all data arrives through picture results.
     */
    override fun beginLoad() {
    }

    override fun initViewModel(): Class<UploadIdCardVMImpl> {
        return UploadIdCardVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }

    override fun bindData() {
        super.bindData()
        // The view is touched only when isInFragment is true, since requireView throws when the
        // fragment has no view.
        getMViewModel()?.idMainRes?.observe(this, Observer {
            if (isInFragment()) {
                requireView().findViewById<TakePictureView>(R.id.iv_id_card_main)
                    .refreshImage(it.src ?: "", R.mipmap.icon_id_card_main)
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })
        getMViewModel()?.idBackRes?.observe(this, Observer {
            if (isInFragment()) {
                requireView().findViewById<TakePictureView>(R.id.iv_id_card_back)
                    .refreshImage(it.src ?: "", R.mipmap.icon_id_card_back)
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })
        getMViewModel()?.idWithManRes?.observe(this, Observer {
            if (isInFragment()) {
                requireView().findViewById<TakePictureView>(R.id.iv_id_card_with_man)
                    .refreshImage(it.url ?: "", R.mipmap.icon_id_card_with_man)
                stopLoadingDialog()
                FileUtil.deleteFile(currPicturePath)
            }
        })
        // Any message from the view model also ends the loading and deletes the local file, but
        // leaves the picture views unchanged.
        getMViewModel()?.toastValue?.observe(this, Observer {
            QToast.show(mContext, it)
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
        })
    }

    private fun initView() {
        // Each picture view is registered as an observer of this fragment's lifecycle, so it
        // receives the fragment's lifecycle events.
        lifecycle.addObserver(requireView().findViewById<TakePictureView>(R.id.iv_id_card_main))
        lifecycle.addObserver(requireView().findViewById<TakePictureView>(R.id.iv_id_card_back))
        lifecycle.addObserver(requireView().findViewById<TakePictureView>(R.id.iv_id_card_with_man))
        requireView().findViewById<TakePictureView>(R.id.iv_id_card_main)
            .onTakePictureClickListener = (object : TakePictureView.OnTakePictureClickListener {
                override fun onCamera() {
                    // The three views pass 9911, 9912 and 9913, the same values onActivityResult
                    // dispatches on through the OCR_TYPE extra. The host activity is cast to
                    // AppCompatActivity, so the fragment must sit in one.
                    OcrCameraActivity.openActivityForResult(activity as AppCompatActivity, 9911)
                }

                override fun onAlbum() {
                    OcrPictureActivity.openActivityForResult(activity as AppCompatActivity, 9911)
                }
            })
        requireView().findViewById<TakePictureView>(R.id.iv_id_card_back)
            .onTakePictureClickListener = (object : TakePictureView.OnTakePictureClickListener {
                override fun onCamera() {
                    OcrCameraActivity.openActivityForResult(activity as AppCompatActivity, 9912)
                }

                override fun onAlbum() {
                    OcrPictureActivity.openActivityForResult(activity as AppCompatActivity, 9912)
                }
            })
        requireView().findViewById<TakePictureView>(R.id.iv_id_card_with_man)
            .onTakePictureClickListener = (object : TakePictureView.OnTakePictureClickListener {
                override fun onCamera() {
                    OcrCameraActivity.openActivityForResult(activity as AppCompatActivity, 9913)
                }

                override fun onAlbum() {
                    OcrPictureActivity.openActivityForResult(activity as AppCompatActivity, 9913)
                }
            })
        requireView().findViewById<AppCompatTextView>(R.id.btn_next).setOnClickListener {
            if (check()) {
                // The event carries the view model's idCard object, or null if there is no view
                // model.
                EventBus.getDefault().post(
                    RxBusEvent.newBuilder(R.id.id_register_confirm_id_card)
                        .setObj(getMViewModel()?.idCard).build()
                )
            }
        }
    }

    /**
     * Fields are checked in a fixed order (front, back, then handheld); the first blank one is
     * toasted and false returned, so later gaps are not reported until it is filled.
     */
    private fun check(): Boolean {
        if (StringUtil.isBlank(getMViewModel()?.idCard?.cardFrontImg)) {
            QToast.show(mContext, "请先上传身份证正面")
            return false
        }
        if (StringUtil.isBlank(getMViewModel()?.idCard?.cardBackImg)) {
            QToast.show(mContext, "请先上传身份证反面")
            return false
        }
        if (StringUtil.isBlank(getMViewModel()?.idCard?.takeCardImg)) {
            QToast.show(mContext, "请先上传手持身份证图片")
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and results without data are ignored, with no toast.
        if (data != null && resultCode == Activity.RESULT_OK) {
            // A result without OCR_TYPE falls back to 9911 and is treated as the front side.
            val ocrType = data.getIntExtra("OCR_TYPE", 9911)
            currPicturePath = data.getStringExtra("OUTPUT_FILE") ?: ""
            // An empty OUTPUT_FILE shows the picture failure toast instead of uploading.
            if (StringUtil.isNotBlank(currPicturePath)) {
                startLoadingDialog()
                // The loading dialog is started before this check; an upload starts only for the
                // request codes of the two OCR screens.
                if (requestCode == OcrPictureActivity.CODE_OCR_SELECT_PICTURE || requestCode == OcrCameraActivity.CODE_OCR_CAMERA) {
                    // For example, OCR_TYPE 9912 with a path sends that file to uploadIdBack, and
                    // idBackRes later refreshes the back view and deletes the file.
                    when (ocrType) {
                        9911 -> {
                            getMViewModel()?.uploadIdMain(currPicturePath)
                        }
                        9912 -> {
                            getMViewModel()?.uploadIdBack(currPicturePath)
                        }
                        9913 -> {
                            getMViewModel()?.uploadIdWithMan(currPicturePath)
                        }
                    }
                }
            } else {
                QToast.show(mContext, R.string.toast_get_picture_failure)
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // On hiding, the three views return to their placeholder images and the view model drops
        // its collected card data, so the photos must be taken again when the fragment is shown.
        if (hidden) {
            requireView().findViewById<TakePictureView>(R.id.iv_id_card_main)
                .clearData(R.mipmap.icon_id_card_main)
            requireView().findViewById<TakePictureView>(R.id.iv_id_card_back)
                .clearData(R.mipmap.icon_id_card_back)
            requireView().findViewById<TakePictureView>(R.id.iv_id_card_with_man)
                .clearData(R.mipmap.icon_id_card_with_man)
            getMViewModel()?.clearData()
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_upload_id_card

}
