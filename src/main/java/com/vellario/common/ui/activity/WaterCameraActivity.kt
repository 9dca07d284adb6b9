/*
 * Runs a full-screen Camera2 watermark camera. After location permission and a single AMap fix
 * succeed, it opens the camera, shows a preview on a TextureView and keeps a ticking clock,
 * address, date and car number in an overlay layout. onResume starts a background HandlerThread
 * and location; a successful fix calls initCamera, whose openCamera sets up the JPEG ImageReader
 * and preview size, after which stateCallback.onOpened builds the capture session and the
 * repeating preview. A shutter tap sends a still request to the ImageReader; onImageAvailable
 * closes the device, merges the photo with a snapshot of the overlay off the main thread, saves it
 * and opens the result screen, whose OK result is passed back to the caller. mCameraOpenCloseLock
 * orders opening against closeCamera in onPause, which also stops the thread, the clock and the
 * orientation listener.
 */
package com.vellario.common.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.media.MediaActionSound
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.listener.OnScreenOrientationChangeListener
import com.vellario.common.listener.TextureViewTouchEvent
import com.vellario.common.ui.activity.viewmodel.impl.WaterCameraVMImpl
import com.vellario.common.utils.CameraUtil
import com.vellario.common.utils.LocationUtil
import com.vellario.common.utils.OrientationEventUtil
import com.vellario.common.utils.WaterMarkUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.rxtask.RxScheduler
import com.qcloud.qclib.rxtask.task.UITask
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ButtonUtil
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.Flowable
import io.reactivex.FlowableSubscriber
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_watermark_camera.*

import timber.log.Timber

/**
 * 水印相机
 */
class WaterCameraActivity : BaseActivity<WaterCameraVMImpl>(), ImageReader.OnImageAvailableListener,
    OnScreenOrientationChangeListener {

    override fun getLayoutId(): Int = R.layout.activity_watermark_camera
    override fun initViewModel(): Class<WaterCameraVMImpl> = WaterCameraVMImpl::class.java

    override fun onCreate(savedInstanceState: Bundle?) {

        // The full-screen flag is set before super.onCreate, so it is already on the window when
        // the base class runs its own setup.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    /**
     * Resets to camera id 0 on each new instance, wires the buttons and the location retry, and
     * preloads the shutter sound. It also creates the orientation listener that later supplies
     * rotationAngle.
     */
    override fun initViewAndData() {
        mCameraId = 0
        initView()
        initShutter()
        initLocationView()
        mOrientationEvent = OrientationEventUtil(this, this)
    }

    /**
     * Each resume recreates the handler thread that onPause joined and restarts location. The
     * camera is not opened here; it opens only after a location fix succeeds.
     */
    override fun onResume() {
        super.onResume()
        //打开该线程是为了防止Camera在操作时阻塞UI线程
        startBackgroundThread()
        // 开启方向传感器
        mOrientationEvent?.enable()
        startLocation()
    }

    /**
     * 开启定位
     */
    private fun startLocation() {
        // With location services off, the location view shows its error state and a dialog offers
        // the GPS settings. The camera is never opened on this path.
        if (LocationUtil.isLocationEnabled(this)) {
            requestLocationPermission()
        } else {
            layout_location.setErrorText(R.string.toast_location_failure)
            layout_location.showError()
            MaterialDialog.Builder(this)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_open_gps)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_set)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        LocationUtil.openGpsSettings(this@WaterCameraActivity)
                    }
                })
                .show()
        }
    }

    /**
     * Opens the camera at once if the TextureView's surface already exists, as after a failed
     * capture. Otherwise it installs a listener that opens the camera when the surface is created,
     * using the surface's own size.
     */
    private fun initCamera() {
        if (sfv_camera.isAvailable) {
            openCamera(sfv_camera.width, sfv_camera.height)
        } else {
            sfv_camera.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    // Only the preview transform is recomputed on a resize; the session and its
                    // buffer sizes are left unchanged.
                    configureTransform(width, height)
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

                }

                // Returning true lets the TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                    return true
                }

                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture,
                    width: Int,
                    height: Int
                ) {
                    openCamera(width, height)
                }

            }
        }
    }

    /**
     * 初始化拍照声音
     */
    private fun initShutter() {
        // Loading the shutter sound up front means takePicture can play it without a load delay.
        mMediaActionSound = MediaActionSound()
        mMediaActionSound?.load(MediaActionSound.SHUTTER_CLICK)
    }

    /**
     * 初始化View
     */
    private fun initView() {
        // The car number comes from the CAR_NUM extra set by openActivity, and a missing extra
        // shows an empty string. The date line joins the date and the weekday with a tab.
        val carNum = intent.getStringExtra("CAR_NUM") ?: ""
        val date = DateUtil.getCurrTime("yyyy-MM-dd") + "\t" + DateUtil.getCurrWeek()
        tv_car_number.text = carNum
        tv_date.text = date
        // Each tap cycles AUTO to OFF, OFF to ON and ON to AUTO, and any other value falls back to
        // AUTO. The preview builder is then updated and re-sent.
        btn_flash.setOnClickListener {
            flashState = when (flashState) {
                "AUTO" -> "OFF"
                "ON" -> "AUTO"
                "OFF" -> "ON"
                else -> "AUTO"
            }
            updateCameraFlashState()
        }
        // Toggles the camera id between 0 and 1 and reopens the camera at the current view size.
        iv_switch_camera.setOnClickListener {
            reOpenCamera(sfv_camera.width, sfv_camera.height)
        }
        btn_cancel.setOnClickListener {
            finish()
        }
        // Taps that ButtonUtil.isFastClick flags are only logged. This keeps rapid taps from
        // queueing several captures into the single-image ImageReader.
        btn_take_picture.setOnClickListener {
            if (!ButtonUtil.isFastClick()) {
                takePicture()
            } else {
                Timber.e("点太快了")
            }
        }
        // The hint is cleared while the remark field has focus and restored when focus leaves.
        et_remark.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (hasFocus) {
                    et_remark.hint = ""
                } else {
                    et_remark.setHint(R.string.hint_input_remark)
                }
            }
        }
    }

    /**
     * 开启定时器
     */
    private fun startTimer() {
        // A second call while a subscription is still live keeps the running clock instead of
        // starting another one.
        if (mTimeThread != null && !mTimeThread!!.isDisposed) {
            Timber.e("getCodeThread has init ")
            return
        }
        // The displayed clock is derived from this one reading of the start time; the system clock
        // is not read again on each tick.
        val currTime = DateUtil.getCurrTime("HH:mm:ss")
        tv_time.text = currTime
        mTimeThread = object : DisposableSubscriber<Long>() {
            override fun onComplete() {
                stopTimer()
            }

            override fun onError(t: Throwable) {

            }

            // Flowable.interval emits 0, 1, 2 and so on, once per second. Each value is added as
            // seconds to the start time, so a start of 09:59:58 with t = 3 shows 10:00:01.
            override fun onNext(t: Long?) {
                t?.let {
                    tv_time.text = DateUtil.addInteger(currTime, "HH:mm:ss", Calendar.SECOND, it.toInt())
                }
            }
        }
        // The subscriber is kept in mTimeThread so that stopTimer, called from onPause and
        // onComplete, can dispose it.
        Flowable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mTimeThread as FlowableSubscriber<in Long>)
    }

    /**
     * 停止定时器
     */
    private fun stopTimer() {
        // Calling this with no timer, or with one already disposed, does nothing.
        if (mTimeThread != null && !mTimeThread!!.isDisposed) {
            mTimeThread!!.dispose()
        }
    }

    /**
     * 启动一个子线程
     */
    private fun startBackgroundThread() {
        // Camera open, session and capture callbacks are delivered on childHandler, so this must
        // run before openCamera; onResume ensures that.
        childThread = HandlerThread("CameraBackground")
        childThread?.start()
        childHandler = Handler(childThread?.looper)
    }

    /**
     * 关闭子线程
     */
    private fun stopBackgroundThread() {
        // quitSafely lets messages already queued finish, and join waits for the thread to end
        // before the handler references are cleared. If the join is interrupted, the references
        // stay set.
        childThread?.quitSafely()
        try {
            childThread?.join()
            childThread = null
            childHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * 打开相机
     */
    private fun openCamera(width: Int, height: Int) {
        // Device state, session and capture callbacks use childHandler.
        mainHandler = Handler(mainLooper)
        // The semaphore is taken here. stateCallback releases it once the device opens,
        // disconnects or errors; the catch below releases it if the open call throws
        // CameraAccessException. The reader and preview size are prepared first because onOpened
        // uses them straight away.
        try {
            mCameraOpenCloseLock.acquire()
            setUpCameraOutputs(width, height)
            configureTransform(width, height)

            val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // The numeric id is passed as a string, so camera id 0 is requested as "0".
            manager.openCamera(mCameraId.toString(), stateCallback, childHandler)
        } catch (e: CameraAccessException) {
            mCameraOpenCloseLock.release()
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

    }

    /**
     * 设置TextureView的变换矩阵
     */
    private fun configureTransform(viewWidth: Int, viewHeight: Int) {
        // Nothing happens until setUpCameraOutputs has chosen a preview size.
        val size = mPreviewSize ?: return
        val rotation = windowManager.defaultDisplay.rotation
        val matrix = Matrix()
        val viewRect = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        // The buffer rectangle uses the preview height as its width and the preview width as its
        // height.
        val bufferRect = RectF(0f, 0f, size.height.toFloat(), size.width.toFloat())
        val centerX = viewRect.centerX()
        val centerY = viewRect.centerY()
        // In landscape the view is mapped onto the buffer, scaled up to cover the view and rotated
        // by 90 × (rotation − 2). ROTATION_90 (value 1) gives −90 degrees and ROTATION_270 (value
        // 3) gives +90. A 1920x1080 view with a 1920x1080 preview gets a scale of max(1080/1080,
        // 1920/1920) = 1. In portrait the identity matrix is kept, and an upside-down display only
        // gets a 180-degree turn.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY())
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL)
            val scale = Math.max(
                viewHeight.toFloat() / size.height,
                viewWidth.toFloat() / size.width
            )
            matrix.postScale(scale, scale, centerX, centerY)
            matrix.postRotate(90f * (rotation - 2), centerX, centerY)
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180f, centerX, centerY)
        }
        sfv_camera.setTransform(matrix)
    }

    /**
     * 为开启预览做相关设置
     */
    @Throws(CameraAccessException::class)
    private fun setUpCameraOutputs(width: Int, height: Int) {
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // The characteristics are stored in a field because takePreview later hands them to the
        // touch handler.
        characteristics = manager.getCameraCharacteristics(mCameraId.toString())
        val map = characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // If the stream configuration map is missing, nothing in this block runs, and the previous
        // ImageReader and preview size stay in place.
        map?.run {
            // The still-capture size is the maximum of all JPEG output sizes under CameraUtil's
            // comparator. It is also passed to chooseOptimalSize below.
            val largest = Collections.max<Size>(
                Arrays.asList<Size>(*map.getOutputSizes(ImageFormat.JPEG)),
                CameraUtil.CompareSizesByArea()
            )
            // The previous reader is closed before it is replaced, which releases its surface when
            // the camera is reopened or switched.
            mImageReader?.close()
            // maxImages is 1, so each image must be closed before another capture can be
            // delivered. onImageAvailable closes it right after copying the bytes.
            mImageReader = ImageReader.newInstance(
                largest.width, largest.height, ImageFormat.JPEG,
                1
            )
            // The listener runs on the main looper, so onImageAvailable can read the overlay views
            // directly.
            mImageReader?.setOnImageAvailableListener(this@WaterCameraActivity, mainHandler)
            val displayRotation = windowManager.defaultDisplay.rotation
            val sensorOrientation = characteristics?.get(CameraCharacteristics.SENSOR_ORIENTATION)
                ?: 0
            var swappedDimensions = false
            // The view size is swapped when the sensor and the display are a quarter turn apart.
            // With the display at ROTATION_0 and a sensor at 90, a 1080x1920 view is treated as
            // 1920x1080.
            when (displayRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> if (sensorOrientation == 90 || sensorOrientation == 270) {
                    swappedDimensions = true
                }
                Surface.ROTATION_90, Surface.ROTATION_270 -> if (sensorOrientation == 0 || sensorOrientation == 180) {
                    swappedDimensions = true
                }
            }
            val displaySize = Point()
            windowManager.defaultDisplay.getSize(displaySize)
            var rotatedPreviewWidth = width
            var rotatedPreviewHeight = height
            var maxPreviewWidth = displaySize.x
            var maxPreviewHeight = displaySize.y
            // For example, a 1080x2340 display with swapped dimensions gives limits of 2340 by
            // 1080, which the caps below cut to 1920 by 1080.
            if (swappedDimensions) {
                rotatedPreviewWidth = height
                rotatedPreviewHeight = width
                maxPreviewWidth = displaySize.y
                maxPreviewHeight = displaySize.x
            }
            if (maxPreviewWidth > MAX_PREVIEW_WIDTH) {
                maxPreviewWidth = MAX_PREVIEW_WIDTH
            }

            if (maxPreviewHeight > MAX_PREVIEW_HEIGHT) {
                maxPreviewHeight = MAX_PREVIEW_HEIGHT
            }
            // 取出一个能够最小程度的满足你界面大小的预览分辨率
            mPreviewSize = CameraUtil.chooseOptimalSize(
                map.getOutputSizes(SurfaceTexture::class.java),
                rotatedPreviewWidth, rotatedPreviewHeight, maxPreviewWidth,
                maxPreviewHeight, largest
            )
        }
    }

    /**
     * 开启预览
     */
    private fun takePreview() {
        try {
            //获取TextureView的SurfaceTexture
            val surfaceTexture = sfv_camera?.surfaceTexture
            // The buffer is sized to the preview size chosen in setUpCameraOutputs; if none was
            // chosen, both dimensions become 0.
            if (surfaceTexture != null) {
                surfaceTexture.setDefaultBufferSize(mPreviewSize?.width ?: 0, mPreviewSize?.height ?: 0)
                //创建CaptureRequest.Builder，并添加Surface
                val previewSurface = Surface(surfaceTexture)
                previewRequestBuilder = mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                // Only the preview surface is a target of the repeating request. The session below
                // also lists the ImageReader surface, because a still request can only target
                // surfaces the session was created with.
                previewRequestBuilder?.addTarget(previewSurface)
                //创建相机捕获会话
                mCameraDevice?.createCaptureSession(
                    Arrays.asList(previewSurface, mImageReader?.surface),
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(cameraCaptureSession: CameraCaptureSession) {
                            // The device may have been closed while the session was being
                            // configured, and in that case the session is not used. The touch
                            // handler is built only at this point because it needs both the
                            // session and the preview builder.
                            if (null == mCameraDevice) {
                                return
                            }
                            // 当摄像头已经准备好时，开始显示预览
                            mCameraCaptureSession = cameraCaptureSession
                            // 设置TextureView 的 onTouchListener
                            sfv_camera.setOnTouchListener(
                                TextureViewTouchEvent(
                                    characteristics,
                                    sfv_camera,
                                    previewRequestBuilder,
                                    mCameraCaptureSession,
                                    childHandler
                                )
                            )
                            try {
                                // These auto settings are written into the shared builder.
                                // updateCameraFlashState later changes the AE mode on this same
                                // builder and re-sends it.
                                previewRequestBuilder?.set(
                                    CaptureRequest.CONTROL_MODE,
                                    CameraMetadata.CONTROL_MODE_AUTO
                                )
                                //设置自动对焦
                                previewRequestBuilder?.set(
                                    CaptureRequest.CONTROL_AF_MODE,
                                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                                )
                                // 设置自动曝光
                                previewRequestBuilder?.set(
                                    CaptureRequest.CONTROL_AE_MODE,
                                    CaptureRequest.CONTROL_AE_MODE_ON
                                )
                                // 设置自动白平衡
                                previewRequestBuilder?.set(
                                    CaptureRequest.CONTROL_AWB_MODE,
                                    CaptureRequest.CONTROL_AWB_MODE_AUTO
                                )

                                // 开启预览
                                val previewRequest = previewRequestBuilder?.build()
                                if (previewRequest != null) {
                                    // The repeating request has no capture callback; frames simply
                                    // flow to the TextureView.
                                    mCameraCaptureSession?.setRepeatingRequest(previewRequest, null, childHandler)
                                }
                            } catch (e: CameraAccessException) {
                                e.printStackTrace()
                            } catch (e: IllegalStateException) {
                                // 重新打开相机
                                e.printStackTrace()
                                // An IllegalStateException while starting the preview leads to
                                // closing the device and a full reopen through openCamera.
                                mCameraDevice?.close()
                                openCamera(sfv_camera.width, sfv_camera.height)
                            }

                        }

                        override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                            // Only a toast is shown; the device stays open without a preview.
                            showToast("配置失败")
                        }
                    }, childHandler
                )
            } else {
                Timber.w("texture is null")
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * 拍照
     */
    private fun takePicture() {
        if (null == mCameraDevice) {
            return
        }
        //创建拍照需要的CaptureRequest.Builder
        try {
            // The request targets only the ImageReader, so the still frame is not drawn on the
            // preview. The AE mode below is copied from the preview builder, so the flash mode
            // chosen by the button also applies to the photo.
            mCaptureBuilder = mCameraDevice?.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)

            //将imageReader的surface作为CaptureRequest.Builder的目标
            mImageReader?.let { mCaptureBuilder?.addTarget(it.surface) }
            // 自动控制模式
            mCaptureBuilder?.set(
                CaptureRequest.CONTROL_MODE,
                CameraMetadata.CONTROL_MODE_AUTO
            )
            //设置自动对焦
            mCaptureBuilder?.set(
                CaptureRequest.CONTROL_AF_MODE,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
            )
            //根据预览曝光值设置拍照曝光值
            mCaptureBuilder?.set(
                CaptureRequest.CONTROL_AE_MODE,
                previewRequestBuilder?.get(CaptureRequest.CONTROL_AE_MODE)
            )
            // 计算当前旋转角度
            rotationAngle = mOrientationEvent?.ratotion ?: 0
            // rotationAngle is sampled at shutter time; the image pipeline uses it later for the
            // front-camera path and for the final watermarked bitmap. The JPEG orientation tag is
            // set separately from CameraUtil.getPreviewDegree, and for camera id 0
            // onImageAvailable reads it back with getPictureDegree.
            mCaptureBuilder?.set(CaptureRequest.JPEG_ORIENTATION, CameraUtil.getPreviewDegree(this))
            // 开始拍照
            val mCaptureRequest = mCaptureBuilder?.build()
            if (mCaptureRequest != null) {
                // No capture callback is passed; the result arrives through onImageAvailable.
                mCameraCaptureSession?.capture(
                    mCaptureRequest, null,
                    childHandler
                )
            }
            // 拍摄声
            mMediaActionSound?.play(MediaActionSound.SHUTTER_CLICK)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * 状态回调
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        // The device is stored before takePreview so that the session callbacks can check it. The
        // lock is released only after the session has been requested.
        override fun onOpened(camera: CameraDevice) {
            mCameraDevice = camera
            //开启预览
            takePreview()
            mCameraOpenCloseLock.release()
        }

        // Releasing the lock here lets a closeCamera that is waiting on it proceed.
        override fun onDisconnected(camera: CameraDevice) {
            mCameraOpenCloseLock.release()
            camera.close()
        }

        override fun onError(camera: CameraDevice, error: Int) {
            mCameraOpenCloseLock.release()
            camera.close()
        }
    }

    /**
     * 关闭相机
     */
    private fun closeCamera() {
        // Acquiring the lock waits for any open still in progress, so the device is not closed
        // while stateCallback is about to store it. The session, device and reader are then closed
        // in that order.
        try {
            mCameraOpenCloseLock.acquire()
            mCameraCaptureSession?.close()
            mCameraDevice?.close()
            mImageReader?.close()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        } finally {
            mCameraOpenCloseLock.release()
        }
    }

    /**
     * 更新预览
     */
    private fun updatePreview() {
        // There is nothing to re-send before the first session has built the builder.
        if (previewRequestBuilder == null)
            return
        try {
            // Re-sending the repeating request makes the builder changes made by the flash button
            // take effect.
            mCameraCaptureSession?.setRepeatingRequest(
                previewRequestBuilder?.build(),
                null,
                childHandler
            )
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 更新flash状态
     */
    private fun updateCameraFlashState() {
        // ON forces flash through the AE mode, OFF turns the flash off under plain auto-exposure,
        // and AUTO lets auto-exposure decide. The button label shows the current mode.
        when (flashState) {
            "ON" -> {
                previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH)
                btn_flash.text = "打开"
            }
            "OFF" -> {
                previewRequestBuilder?.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
                previewRequestBuilder?.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON)
                btn_flash.text = "关闭"
            }
            "AUTO" -> {
                previewRequestBuilder?.set(
                    CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH
                )
                btn_flash.text = "自动"
            }
        }
        updatePreview()
    }

    /**
     * 重新开启摄像头
     */
    private fun reOpenCamera(viewWidth: Int, viewHeight: Int) {
        // Camera ids alternate between 0 and 1.
        mCameraId = if (mCameraId == 0) 1 else 0
        // The reader is not closed here because setUpCameraOutputs closes and replaces it inside
        // openCamera.
        mCameraCaptureSession?.close()
        mCameraDevice?.close()
        openCamera(viewWidth, viewHeight)
    }

    /**
     * 显示Toast
     */
    private fun showToast(message: String) {
        QToast.show(this, message)
    }

    /**
     * 显示错误信息
     */
    private fun showError(message: String) {
        // Used for failures in the capture pipeline; the dialog offers a single acknowledge
        // button.
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .contentColorRes(R.color.colorSubTitle)
            .title(R.string.tip_title)
            .content(message)
            .positiveText(R.string.btn_i_know)
            .show()
    }

    /**
     * Runs on the main looper. The device is closed first, which stops the preview while the photo
     * is processed. It is reopened through initCamera on failure, or through the location path in
     * onResume after returning from the result screen.
     */
    override fun onImageAvailable(reader: ImageReader?) {
        //关闭相机
        mCameraDevice?.close()
        if (reader == null) {
            return
        }
        //获取捕获的照片数据
        val image = reader.acquireNextImage()
        // The JPEG bytes are copied out and the image is closed at once, freeing the reader's
        // single slot.
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)//由缓冲区存入字节数组
        image.close()
        // The drawing cache is destroyed and rebuilt so that the snapshot shows the current clock
        // and address. It is taken here on the main thread, before the background work starts.
        layout_water_mark.destroyDrawingCache()
        layout_water_mark.isDrawingCacheEnabled = true
        layout_water_mark.buildDrawingCache()
        val overlayBitmap = layout_water_mark.drawingCache
        startLoadingDialog("正在处理...")

        // Subscribed on a new thread, this emits a single watermarked bitmap or an error whose
        // message is shown to the user.
        Observable.create(object : ObservableOnSubscribe<Bitmap> {

            override fun subscribe(e: ObservableEmitter<Bitmap>) {
                // 读取照片旋转角度
                val imageOrientation = CameraUtil.getPictureDegree(bytes)
                Timber.e("imageOrientation ==> $imageOrientation")
                // 将Bytes转化成Bitmap
                val takenBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

                // For camera id 1, an angle of 0 or 180 goes through the front-camera helper with
                // that angle, and any other angle keeps the decoded bitmap as it is. Camera id 0
                // is rotated by the JPEG's own orientation.
                val rotationBitmap: Bitmap? = if (mCameraId == 1) {
                    if (rotationAngle != 0 && rotationAngle != 180) {
                        takenBitmap
                    } else {
                        WaterMarkUtil.rotationFaceCameraBitmapByFront(takenBitmap, rotationAngle)
                    }
                } else {
                    WaterMarkUtil.rotationFaceCameraBitmap(takenBitmap, imageOrientation)
                }

                // applyMemory receives the rotated bitmap when it is usable, otherwise the decoded
                // one. A null result is handled below as a memory shortage.
                val scalBitmap = if (rotationBitmap == null || rotationBitmap.isRecycled) {
                    WaterMarkUtil.applyMemory(takenBitmap)
                } else {
                    WaterMarkUtil.applyMemory(rotationBitmap)
                }

                // With no scaled bitmap, the decoded bitmap is freed first and the merge uses the
                // rotated bitmap alone. If the rotated bitmap is the decoded one, it is now
                // recycled and the result is null.
                val markBitmap: Bitmap? = if (scalBitmap == null) {
                    if (!takenBitmap.isRecycled) {
                        takenBitmap.recycle()
                    }
                    System.gc()
                    if (rotationBitmap != null && !rotationBitmap.isRecycled) {
                        WaterMarkUtil.mergeWaterMarkBitmap(rotationBitmap, overlayBitmap, null)
                    } else {
                        null
                    }
                } else {
                    if (rotationBitmap != null && !rotationBitmap.isRecycled) {
                        WaterMarkUtil.mergeWaterMarkBitmap(rotationBitmap, overlayBitmap, scalBitmap)
                    } else {
                        WaterMarkUtil.mergeWaterMarkBitmap(takenBitmap, overlayBitmap, scalBitmap)
                    }
                }

                // The decoded bitmap is released once no merge needs it.
                if (!takenBitmap.isRecycled) {
                    takenBitmap.recycle()
                }
                // A null merge result is reported as low memory. Otherwise the merged bitmap is
                // turned by the shutter-time rotationAngle and then recycled, and a null rotation
                // result ends in a capture-failed error.
                if (markBitmap == null) {
                    e.onError(Exception("手机内存不足，请释放后再拍照"))
                } else {
                    val rotation = WaterMarkUtil.rotationBitmap(markBitmap, rotationAngle)
                    if (!markBitmap.isRecycled) {
                        markBitmap.recycle()
                    }
                    Timber.e("rotation = $rotation")
                    if (rotation != null) {
                        e.onNext(rotation)
                        e.onComplete()
                    } else {
                        e.onError(Exception("拍照失败"))
                    }
                }

            }
        }).flatMap(object : io.reactivex.functions.Function<Bitmap, ObservableSource<String>?> {

            // The file is named from the current time to the second, giving 14 digits followed by
            // .png.
            override fun apply(t: Bitmap): ObservableSource<String>? {
                val date = Date()
                val fileName = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date) + ".png"
                return WaterMarkUtil.saveBitmap(t, fileName)
            }

        })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<String> {

                override fun onComplete() {
                    stopLoadingDialog()
                }

                override fun onSubscribe(d: Disposable) {

                }

                // The string emitted by saveBitmap is passed both to the gallery update and to the
                // result screen.
                override fun onNext(t: String) {
                    WaterMarkUtil.updataSystemGallery(this@WaterCameraActivity, t)
                    WaterCameraResultActivity.openActivity(this@WaterCameraActivity, t)
                }

                // On failure the loading dialog is closed, the camera is reopened (it was closed
                // at the start of onImageAvailable) and the message is shown.
                override fun onError(e: Throwable) {
                    stopLoadingDialog()
                    Timber.e("error: ${e.message}")
                    initCamera()
                    showError(e.message ?: "拍照失败")
                }
            })
    }

    private fun initLocationView() {
        // Retry from the location error view restarts the whole location path, including the
        // permission request.
        layout_location.setRetryListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                startLocation()
            }
        })
    }

    /**
     * 请求定位权限
     */
    private fun requestLocationPermission() {
        // Camera and storage permissions are requested together with location and phone state. A
        // false result or an error ends the activity with a toast.
        layout_location.showLoading()

        val permissions = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA)

        val rxPermissions = PermissionsManager(this)
        rxPermissions
            .requestArray(permissions)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<Boolean> {

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {
                    if (t) {
                        getAmpLocation()
                    } else {
                        showToast(getString(R.string.toast_permission_refuse))
                        finish()
                    }
                }

                override fun onError(e: Throwable) {
                    showToast(getString(R.string.toast_permission_refuse))
                    finish()
                }
            })
    }

    // 定位客户端
    private var mAMapLocationClient: AMapLocationClient? = null

    /**
     * 获取高德定位服务
     */
    private fun getAmpLocation() {
        // A single fix is requested. Each call builds a fresh client after stopping and destroying
        // any earlier one.
        val mAMapLocationClientOption = AMapLocationClientOption().also {
            it.isOnceLocation = true
        }
        mAMapLocationClient?.stopLocation()
        mAMapLocationClient?.onDestroy()
        mAMapLocationClient = AMapLocationClient(this)
            .also {
                it.setLocationOption(mAMapLocationClientOption)
            }
        mAMapLocationClient?.startLocation()
        // The listener is attached after startLocation is called, and the fix is delivered through
        // it.
        mAMapLocationClient?.setLocationListener(object : AMapLocationListener{
            override fun onLocationChanged(aMapLocation: AMapLocation?) {
                // Only a successful fix opens the camera and starts the clock. A failure shows the
                // retry view and leaves the camera closed.
                if (aMapLocation != null &&
                    aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    layout_location.showContent()
                    tv_address.text = aMapLocation.address
                    //进行反地理编码，获取地址。
                    if (StringUtil.isBlank(aMapLocation.address))
                        // When the fix carries no address text, a reverse geocode fills tv_address
                        // later.
                        getAddressByLatLon(aMapLocation.latitude, aMapLocation.longitude)
                    initCamera()
                    startTimer()
                } else {
                    layout_location.setErrorText(R.string.toast_location_failure)
                    layout_location.showError()
                    Timber.e("location error: ${aMapLocation?.errorCode}errInfo: ${aMapLocation?.errorInfo}")
                }
            }
        })
    }

    /**
     * 进行反地理编码，获取地址。
     */
    private fun getAddressByLatLon(latitude: Double, longitude: Double) {
        // The search result is applied through showAddress, which posts the text to the UI thread.
        val geocodeSearch = GeocodeSearch(this)
        geocodeSearch.setOnGeocodeSearchListener(
            object : GeocodeSearch.OnGeocodeSearchListener {
                override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                    // rCode is not checked. Any non-null result is shown, and a missing formatted
                    // address shows an empty string.
                    if (result != null) {
                        showAddress(result.regeocodeAddress?.formatAddress ?: "")
                    }
                }

                override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {

                }
            })
        val latLonPoint = LatLonPoint(latitude, longitude)
        // Searches within 200 metres of the point, with coordinates given in AMap's own "autonavi"
        // system.
        val query = RegeocodeQuery(latLonPoint, 200f, "autonavi")
        geocodeSearch.getFromLocationAsyn(query)
    }

    /**
     * 显示地址信息
     */
    private fun showAddress(address: String) {
        RxScheduler.doOnUiThread(object : UITask<String> {
            override fun doOnUIThread() {
                tv_address.text = address
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result with data from the picture check screen is passed on to this
        // activity's caller, after which this screen closes too.
        if (data != null && resultCode == Activity.RESULT_OK) {
            if (requestCode == WaterCameraResultActivity.CHECK_WATER_PICTURE){
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    override fun screenOrientationChange(rotation: Int, last: Int) {
    }

    /**
     * The camera is closed before the handler thread stops, because device and session callbacks
     * are delivered on that thread.
     */
    override fun onPause() {
        closeCamera()
        stopBackgroundThread()
        stopTimer()
        mOrientationEvent?.disable()
        super.onPause()
    }

    /**
     * Location is stopped in onStop, not in onPause. The next fix request builds a new client.
     */
    override fun onStop() {
        super.onStop()
        mAMapLocationClient?.stopLocation()
        mAMapLocationClient?.onDestroy()
    }

    /**
     * Holds one permit. It is held from openCamera until stateCallback reports the outcome, and
     * briefly by closeCamera.
     */
    private val mCameraOpenCloseLock = Semaphore(1)

    // 子线程
    private var childThread: HandlerThread? = null
    /**
     * Handler of childThread; it is null from onPause until the next onResume.
     */
    private var childHandler: Handler? = null
    // 预览
    private var previewRequestBuilder: CaptureRequest.Builder? = null
    // 主线程
    private var mainHandler: Handler? = null
    // 相机的摄像头ID
    private var mCameraId: Int = 0
    // 屏幕预览大小
    private var mPreviewSize: Size? = null
    // 相机的摄像头设备
    private var mCameraDevice: CameraDevice? = null
    // 用来读取拍照数据
    private var mImageReader: ImageReader? = null
    //捕获请求
    private var mCaptureBuilder: CaptureRequest.Builder? = null
    /**
     * Created in takePreview and used for both the repeating preview and the still capture.
     */
    private var mCameraCaptureSession: CameraCaptureSession? = null
    // 相机属性
    private var characteristics: CameraCharacteristics? = null
    // 拍照声
    private var mMediaActionSound: MediaActionSound? = null
    // 屏幕方向监听器
    private var mOrientationEvent: OrientationEventUtil? = null
    // 摄像头旋转的角度
    private var rotationAngle: Int = 0
    //相机Flash状态
    private var flashState: String = "AUTO"
    //定时器线程
    private var mTimeThread: DisposableSubscriber<Long>? = null

    companion object {
        /**
         * Caps on the preview-size limits in setUpCameraOutputs, applied after any width and
         * height swap.
         */
        private const val MAX_PREVIEW_WIDTH = 1920
        private const val MAX_PREVIEW_HEIGHT = 1080

        /**
         * Starts the camera for a result, with the car number shown in the overlay. The caller
         * receives the data returned from the picture check screen.
         */
        fun openActivity(activity: Activity, carNum: String, code: Int) {
            val intent = Intent(activity, WaterCameraActivity::class.java)
            intent.putExtra("CAR_NUM", carNum)
            activity.startActivityForResult(intent, code)
        }
    }
}
