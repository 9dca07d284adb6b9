/*
 * Runs a full-screen camera capture for OCR and hands the saved photo back to the caller as an
 * activity result. The OCR type from the launching intent decides the CameraView mask, whether the
 * switch-camera button shows, and whether the captured bitmap is rotated. A shutter press sends
 * the picture through takePictureCallback onto the main handler, which pauses the camera and shows
 * the shot with confirm and cancel buttons; cancel resumes the live preview. Confirm writes the
 * shown bitmap as JPEG to outputFile on CameraThreadPool and finishes with its path, while the
 * camera runs between onStart and onStop.
 */
package com.vellario.common.ui.ocr.widget

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.view.Surface
import android.view.View
import androidx.core.app.ActivityCompat
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.ocr.view.CameraThreadPool
import com.vellario.common.ui.ocr.view.CameraView
import com.vellario.common.ui.ocr.view.OCRCameraLayout
import com.vellario.common.ui.ocr.view.PermissionCallback
import com.vellario.common.ui.ocr.viewmodel.impl.OcrVMImpl
import com.vellario.common.utils.OcrUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ImageUtil
import kotlinx.android.synthetic.main.activity_ocr_camera.*
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class OcrCameraActivity : BaseActivity<OcrVMImpl>() {

    /**
     * Set on each shutter press and read again in doConfirmResult, so the confirmed JPEG goes to
     * the same file that takePicture was given.
     */
    private var outputFile: File? = null
    /**
     * Created on the main thread along with the activity, so runnables posted to it touch views on
     * the UI thread.
     */
    internal val handler = Handler()
    /**
     * Fallback when the intent carries no OCR_TYPE; initView, initParams and the capture callback
     * read it, and it is sent back in the result.
     */
    internal var ocrType = 9911
    override fun getLayoutId() = R.layout.activity_ocr_camera
    override fun initViewModel() = OcrVMImpl::class.java
    override fun initViewAndData() {
        // Must be read before initView and initParams, because both branch on ocrType.
        ocrType = intent.getIntExtra(OCR_TYPE, ocrType)
        initView()
        setOrientation(resources.configuration)
        initParams()
    }

    private fun initView() {
        // Only type 9913 offers switching between cameras.
        if (ocrType == 9913) {
            btn_switch_camera.visibility = View.VISIBLE
        } else {
            btn_switch_camera.visibility = View.GONE
        }
        camera_view.cameraControl?.setPermissionCallback(permissionCallback)
        btn_take_photo.setOnClickListener {
            outputFile = OcrUtil.saveFile
            camera_view.takePicture(outputFile, takePictureCallback)
        }
        btn_light.setOnClickListener {
            // Toggle between flash off (0) and on (1)
            if (camera_view.cameraControl?.flashMode == 0) {
                camera_view.cameraControl?.flashMode = 1
            } else {
                camera_view.cameraControl?.flashMode = 0
            }
            // Keeps the button icon in step with the mode just set.
            updateFlashMode()
        }

        btn_switch_camera.setOnClickListener { camera_view.switchCamera() }
        btn_back.setOnClickListener { finish() }

        btn_result_confirm.setOnClickListener { doConfirmResult() }
        btn_result_cancel.setOnClickListener {
            iv_display.setImageBitmap(null)
            showTakePicture()
        }
    }

    override fun onStart() {
        super.onStart()
        camera_view.start()
    }

    private fun doConfirmResult() {
        // The JPEG encoding and file write run on CameraThreadPool. A failed write is logged,
        // and the result is RESULT_CANCELED.
        CameraThreadPool.execute {
            try {
                val fos = FileOutputStream(outputFile!!)
                val bitmap = (iv_display.drawable as BitmapDrawable).bitmap
                val saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                fos.close()
                // compress signals failure by returning false rather than by throwing, so the
                // failure is turned into an IOException to reach the same cancel path.
                if (!saved) {
                    throw IOException("JPEG encoding did not complete")
                }
            } catch (e: IOException) {
                e.printStackTrace()
                setResult(Activity.RESULT_CANCELED)
                finish()
                // Leaves the lambda so that RESULT_OK below is not set after the cancel.
                return@execute
            }

            val intent = Intent()
            intent.putExtra(OCR_TYPE, ocrType)
            // Callers get the absolute path, or an empty string if outputFile is null.
            intent.putExtra(OUTPUT_FILE, outputFile?.absolutePath ?: "")
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    private val takePictureCallback: CameraView.OnTakePictureCallback = object : CameraView.OnTakePictureCallback {
        override fun onPictureTaken(bitmap: Bitmap?) {
            // Posting moves the view changes onto the main looper; a null bitmap leaves the screen
            // unchanged.
            handler.post {
                if (bitmap != null) {
                    take_picture_container.visibility = View.INVISIBLE
                    val display: Bitmap
                    when (ocrType) {
                        // Types 9913 and 9918 keep the bitmap as captured; every other type,
                        // including the default 9911, is rotated by 270 degrees.
                        9913,
                        9918 -> display = bitmap
                        else -> display = ImageUtil.rotateBitmapByDegree(bitmap, 270)
                    }

                    iv_display.setImageBitmap(display)
                    showResultConfirm()
                }
            }
        }
    }

    private fun showTakePicture() {
        // Resuming the camera and refreshing the flash icon mirror the pause done in
        // showResultConfirm.
        camera_view.cameraControl?.resume()
        updateFlashMode()
        take_picture_container.visibility = View.VISIBLE
        confirm_result_container.visibility = View.INVISIBLE
    }

    internal fun showResultConfirm() {
        camera_view.cameraControl?.pause()
        updateFlashMode()
        take_picture_container.visibility = View.INVISIBLE
        confirm_result_container.visibility = View.VISIBLE
    }

    private val permissionCallback = object : PermissionCallback {
        override fun onRequestPermission(): Boolean {
            // Asks for CAMERA and WRITE_EXTERNAL_STORAGE under code 800 and returns false; the
            // user's answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this@OcrCameraActivity, arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE), PERMISSIONS_REQUEST_CAMERA)
            return false
        }
    }

    private fun updateFlashMode() {
        val flashMode = camera_view.cameraControl?.flashMode
        // A missing camera control, or any mode other than 1, shows the off icon.
        if (flashMode != null && flashMode == 1) {
            btn_light.setImageResource(R.mipmap.icon_ocr_light_on)
        } else {
            btn_light.setImageResource(R.mipmap.icon_ocr_light_off)
        }
    }

    /**
     * Example: in landscape with display rotation ROTATION_90, the preview is rotated 90 and the
     * containers use ORIENTATION_HORIZONTAL; with ROTATION_270 the rotation is 270; in portrait,
     * rotate stays 0.
     */
    private fun setOrientation(newConfig: Configuration) {
        val rotation = windowManager.defaultDisplay.rotation
        var rotate = 0
        val orientation = when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> OCRCameraLayout.ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> {
                rotate = when (rotation) {
                    Surface.ROTATION_0,
                    Surface.ROTATION_90 -> 90
                    else -> 270
                }
                OCRCameraLayout.ORIENTATION_HORIZONTAL
            }
            else -> {
                camera_view.setOrientation(0)
                OCRCameraLayout.ORIENTATION_PORTRAIT
            }
        }

        take_picture_container.setOrientation(orientation)
        camera_view.setOrientation(rotate)
        confirm_result_container.setOrientation(orientation)
    }

    private fun initParams() {
        // Map the OCR type to the camera mask type
        val maskType = when (ocrType) {
            // Example: ocrType 9912 gives mask 2, while 9918 or any unlisted type falls to mask 0.
            9911 -> 1
            9912 -> 2
            9913 -> 3
            9914 -> 4
            else -> 0
        }
        camera_view.setMaskType(maskType)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with camera_view.start in onStart, so the camera runs only while the activity is
        // started.
        camera_view.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        CameraThreadPool.cancelAutoFocusTimer()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == OcrCameraActivity.PERMISSIONS_REQUEST_CAMERA) {
            // Only grantResults[0], the CAMERA entry because it is requested first, decides the
            // outcome; an empty array counts as denied and finishes the activity.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                camera_view.cameraControl?.refreshPermission()
            } else {
                QToast.show(this@OcrCameraActivity, "权限被拒绝")
                finish()
            }
        }
    }

    companion object {
        private const val PERMISSIONS_REQUEST_CAMERA = 800
        const val OCR_TYPE = "OCR_TYPE"
        const val OUTPUT_FILE = "OUTPUT_FILE"
        /**
         * Request code passed to startActivityForResult; on RESULT_OK the result carries the
         * OCR_TYPE and OUTPUT_FILE extras.
         */
        const val CODE_OCR_CAMERA = 3399
        fun openActivityForResult(activity: Activity, type: Int) {
            val intent = Intent(activity, OcrCameraActivity::class.java)
            intent.putExtra(OCR_TYPE, type)
            activity.startActivityForResult(intent, CODE_OCR_CAMERA)
        }
    }
}
