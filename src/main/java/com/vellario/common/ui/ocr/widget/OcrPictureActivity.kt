/*
 * Lets the user pick a picture, crop it inside a mask chosen by the OCR type, preview the crop and
 * return it to the caller as a saved JPEG path. initViewAndData reads the type, wires the buttons,
 * sets orientation and mask, then asks for storage permission. Once permission is granted,
 * SelectPictureActivity opens, and onActivityResult either crops at once or shows the manual crop
 * view. Crop confirm puts the bitmap into iv_display, and result confirm writes that bitmap to
 * OcrUtil.saveFile on CameraThreadPool before finishing with OCR_TYPE and OUTPUT_FILE. Either
 * cancel button clears the current picture and goes back to picture selection.
 */
package com.vellario.common.ui.ocr.widget

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.view.View
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.ocr.view.CameraThreadPool
import com.vellario.common.ui.ocr.view.OCRCameraLayout
import com.vellario.common.ui.ocr.viewmodel.impl.OcrVMImpl
import com.vellario.common.utils.OcrUtil
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ImageUtil
import com.qcloud.qclib.utils.StringUtil
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_ocr_picture.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class OcrPictureActivity : BaseActivity<OcrVMImpl>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_ocr_picture
    }

    override fun initViewModel(): Class<OcrVMImpl>? {
        return OcrVMImpl::class.java
    }

    private var outputFile: File? = null                                        // 裁剪后的文件
    /**
     * Used when the launching intent has no OCR_TYPE extra, in which case initParams gives it mask
     * type 1.
     */
    private var ocrType = 9911                                                  // 识别类型

    companion object {
        // 跳转页面
        fun openActivityForResult(activity: Activity, type: Int) {
            // The caller gets its reply under CODE_OCR_SELECT_PICTURE, carrying the OCR_TYPE and
            // OUTPUT_FILE extras set in doConfirmResult.
            val intent = Intent(activity, OcrPictureActivity::class.java)
            intent.putExtra(OCR_TYPE, type)
            activity.startActivityForResult(intent, CODE_OCR_SELECT_PICTURE)
        }

        /**
         * The same code also starts SelectPictureActivity, so onActivityResult reads any reply
         * with this code as a picture selection.
         */
        const val CODE_OCR_SELECT_PICTURE = 3388
        const val OCR_TYPE = "OCR_TYPE"
        const val OUTPUT_FILE = "OUTPUT_FILE"
    }

    override fun initViewAndData() {
        // The type must be read before initParams picks the mask, and permission is requested last
        // so that selection starts only after the views are wired.
        ocrType = intent.getIntExtra(OCR_TYPE, ocrType)
        initView()
        setOrientation(resources.configuration)
        initParams()
        requestPermission()
    }

    private fun initView() {
        // 裁剪时旋转
        btn_rotate.setOnClickListener { crop_view.rotate(90) }

        // 结果确认时确认
        btn_result_confirm.setOnClickListener {
            doConfirmResult()
        }
        // 结果确认时取消
        btn_result_cancel.setOnClickListener {
            // Clears the loaded picture and the preview so the next selection starts empty.
            crop_view.setFilePath(null)
            iv_display.setImageBitmap(null)
            startSelectPicture()
        }

        // 裁剪时确认
        btn_crop_confirm.setOnClickListener {

            // The crop area is the frame rectangle of crop_mask_view, whose shape initParams set
            // from ocrType.
            val frame = crop_mask_view.getFrameRect()
            var croppedBitmap = crop_view.crop(frame)

            // 除这两种类型外，裁剪结果需旋转270度展示
            if (ocrType != 9913 && ocrType != 9918) {
                // For example, type 9911 is previewed rotated by 270 degrees, while 9913 and 9918
                // are shown as cut.
                croppedBitmap = ImageUtil.rotateBitmapByDegree(croppedBitmap, 270)
            }
            iv_display.setImageBitmap(croppedBitmap)
            showConfirmResult()
        }

        // 裁剪时取消
        btn_crop_cancel.setOnClickListener {
            crop_view.setFilePath(null)
            startSelectPicture()
        }

    }

    // 权限请求
    private fun requestPermission() {
        // Selection starts only when the request emits true, and an error shows the same toast and
        // then closes the activity.
        PermissionsManager(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(it: Boolean) {
                        if (it) {
                            startSelectPicture()
                        } else {
                            QToast.show(this@OcrPictureActivity, "权限被拒绝")
                        }
                    }

                    override fun onError(e: Throwable) {
                        QToast.show(this@OcrPictureActivity, "权限被拒绝")
                        finish()
                    }

                    override fun onComplete() {
                    }
                })
    }

    // 选择图片
    private fun startSelectPicture() {
        // The chosen path comes back through onActivityResult in the "SELECT_PICTURE" extra.
        SelectPictureActivity.openActivity(this, CODE_OCR_SELECT_PICTURE)
    }

    // 确认准备回退
    private fun doConfirmResult() {
        // 本地保存
        CameraThreadPool.execute {
            // 保存文件
            try {
                // The file written is whatever iv_display holds, so it includes any rotation
                // applied at crop time, saved as JPEG at quality 100.
                outputFile = OcrUtil.saveFile
                val outputStream = FileOutputStream(outputFile)
                val bitmap = (iv_display.drawable as BitmapDrawable).bitmap
                val saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                outputStream.close()
                // A false return from compress is turned into an IOException so it takes the same
                // path as a write error: finish without setResult, which reaches the caller as
                // RESULT_CANCELED.
                if (!saved) {
                    throw IOException("compress failed")
                }
            } catch (e: IOException) {
                e.printStackTrace()
                finish()
                return@execute
            }

            val intent = Intent()
            intent.putExtra(OCR_TYPE, ocrType)
            // An empty path is sent only when outputFile was never assigned.
            intent.putExtra(OUTPUT_FILE, outputFile?.absolutePath ?: "")
            setResult(Activity.RESULT_OK, intent)

            finish()
        }
    }

    // 展示裁剪
    private fun showCrop() {
        confirm_result_container.visibility = View.INVISIBLE
        crop_container.visibility = View.VISIBLE
    }

    // 展示确认图片
    private fun showConfirmResult() {
        confirm_result_container.visibility = View.VISIBLE
        crop_container.visibility = View.INVISIBLE
    }

    // 设置横竖屏
    private fun setOrientation(newConfig: Configuration) {
        // Any value other than landscape, such as an undefined orientation, falls back to
        // portrait.
        val state = when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> OCRCameraLayout.ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> OCRCameraLayout.ORIENTATION_HORIZONTAL
            else -> OCRCameraLayout.ORIENTATION_PORTRAIT
        }

        crop_container.setOrientation(state)
        confirm_result_container.setOrientation(state)
    }

    private fun initParams() {
        // 根据识别类型设置遮罩类型
        val type = when (ocrType) {
            9911 -> 1
            9912 -> 2
            9913 -> 3
            9914 -> 4
            else -> 0
        }
        crop_mask_view.setMaskType(type)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消自动对焦定时器
        CameraThreadPool.cancelAutoFocusTimer()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Replies with another request code, a non-OK result or no data are ignored.
        if (data != null
                && resultCode == Activity.RESULT_OK
                && requestCode == CODE_OCR_SELECT_PICTURE) {

            val picturePath = data.getStringExtra("SELECT_PICTURE")
            // A blank or missing path closes the activity instead of showing the crop view.
            if (StringUtil.isNotBlank(picturePath)) {
                crop_view.setFilePath(picturePath)
                // 该类型选择图片后直接按遮罩裁剪，不进入手动裁剪
                if (ocrType == 9913) {
                    // 裁剪图片
                    val frame = crop_mask_view.getFrameRect()
                    // Unlike manual crop confirm, this path never rotates the bitmap before
                    // previewing it.
                    val croppedBitmap = crop_view.crop(frame)

                    // 放入ImageView
                    iv_display.setImageBitmap(croppedBitmap)
                    // 显示确认
                    showConfirmResult()
                } else {
                    showCrop()
                }

            } else {
                finish()
            }
        }
    }
}
