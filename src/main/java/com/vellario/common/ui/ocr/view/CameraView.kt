package com.vellario.common.ui.ocr.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import java.io.File

/**
 * OCR 拍照的相机：预览加证件取景框。start/stop 打开与关闭相机，takePicture 把照片写进文件并交出图片，
 * cameraControl 管权限、闪光灯、暂停与恢复预览
 */
@Suppress("DEPRECATION")
class CameraView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), SurfaceHolder.Callback {

    interface OnTakePictureCallback {
        fun onPictureTaken(bitmap: Bitmap?)
    }

    private val preview = SurfaceView(context)
    private val maskView = MaskView(context)
    private var camera: Camera? = null
    private var cameraId = 0
    private var displayOrientation = 90
    private var permissionCallback: PermissionCallback? = null

    val cameraControl = Control()

    init {
        addView(preview, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(maskView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        preview.holder.addCallback(this)
    }

    /** 打开相机并开始预览；没有相机权限时交给 PermissionCallback 去申请 */
    fun start() {
        if (camera != null) return
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionCallback?.onRequestPermission()
            return
        }
        camera = Camera.open(cameraId)?.apply {
            setDisplayOrientation(displayOrientation)
            if (preview.holder.surface?.isValid == true) setPreviewDisplay(preview.holder)
            startPreview()
        }
        cameraControl.applyFlashMode()
        CameraThreadPool.createAutoFocusTimer(2000, Runnable {
            try {
                camera?.autoFocus(null)
            } catch (e: RuntimeException) {
                // 预览已停止时对焦失败，下次再试
            }
        })
    }

    fun stop() {
        CameraThreadPool.cancelAutoFocusTimer()
        camera?.apply {
            stopPreview()
            release()
        }
        camera = null
    }

    /** 前后镜头互换 */
    fun switchCamera() {
        if (Camera.getNumberOfCameras() < 2) return
        cameraId = 1 - cameraId
        stop()
        start()
    }

    /** 屏幕转过的角度（0、90、270），预览随之转正 */
    fun setOrientation(rotation: Int) {
        displayOrientation = (90 - rotation + 360) % 360
        camera?.setDisplayOrientation(displayOrientation)
    }

    fun setMaskType(type: Int) {
        maskView.setMaskType(type)
    }

    /** 拍照：照片写入 file，再把图片交给 callback（在后台线程；失败时为 null） */
    fun takePicture(file: File?, callback: OnTakePictureCallback) {
        val current = camera ?: return callback.onPictureTaken(null)
        current.takePicture(null, null, Camera.PictureCallback { data, _ ->
            CameraThreadPool.execute(Runnable {
                if (data == null) {
                    callback.onPictureTaken(null)
                } else {
                    file?.writeBytes(data)
                    callback.onPictureTaken(BitmapFactory.decodeByteArray(data, 0, data.size))
                }
            })
        })
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.apply {
            setPreviewDisplay(holder)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    /** 相机的控制：权限回调、闪光灯（0 关，1 开）、暂停与恢复预览 */
    inner class Control {
        var flashMode = 0
            set(value) {
                field = value
                applyFlashMode()
            }

        fun setPermissionCallback(callback: PermissionCallback) {
            this@CameraView.permissionCallback = callback
        }

        /** 权限刚被允许：打开相机 */
        fun refreshPermission() = start()

        fun pause() {
            camera?.stopPreview()
        }

        fun resume() {
            camera?.startPreview()
        }

        internal fun applyFlashMode() {
            val current = camera ?: return
            val parameters = current.parameters
            val mode = if (flashMode == 1) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
            if (parameters.supportedFlashModes?.contains(mode) == true) {
                parameters.flashMode = mode
                current.parameters = parameters
            }
        }
    }
}
