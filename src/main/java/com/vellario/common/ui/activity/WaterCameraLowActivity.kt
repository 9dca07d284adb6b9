/*
 * Runs a watermark camera screen: it waits for a one-shot AMap location fix, and only then opens
 * the legacy Camera, starts the preview and starts a seconds clock over the watermark overlay.
 * Tapping the shutter autofocuses and captures a JPEG, which reaches onPictureTaken through this
 * class's PictureCallback. On a background thread the photo is rotated for the lens in use, merged
 * with a snapshot of layout_water_mark, rotated for device orientation and saved as a PNG. The
 * saved path opens WaterCameraResultActivity, whose OK result is handed back to this screen's
 * caller. onPause releases the camera and stops the clock, and onResume starts the
 * location-then-camera sequence again.
 */
package com.vellario.common.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.View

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
import com.vellario.common.ui.activity.viewmodel.impl.WaterCameraVMImpl
import com.vellario.common.utils.LocationUtil
import com.vellario.common.utils.OrientationEventUtil
import com.vellario.common.utils.WaterMarkUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.rxtask.RxScheduler
import com.qcloud.qclib.rxtask.task.UITask
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ButtonUtil
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_watermark_camera_low.*

import timber.log.Timber

/**
 * Acts as its own surface callback, JPEG picture callback and orientation listener, so every
 * hardware event lands in the methods below.
 */
class WaterCameraLowActivity : BaseActivity<WaterCameraVMImpl>(), SurfaceHolder.Callback, Camera.PictureCallback, OnScreenOrientationChangeListener {


    /**
     * The single open camera; null until a location fix succeeds, and again after releaseCamera,
     * so each use is null-safe.
     */
    private var mCamera: Camera? = null
    private var cameraInfo: Camera.CameraInfo? = null;
    /**
     * Chooses the decode rotation in onPictureTaken: 90 degrees when true, 270 when false.
     */
    private var isCameraBack = true //标记当前相机，true 后置，false 前置
    /**
     * Read and flipped only by rotateCamera to decide which facing to look for next; rotateCamera
     * sets it together with isCameraBack.
     */
    private var cameraPosition = 1 //判断前后置 1：后置，0：前置
    private var parameters: Camera.Parameters? = null
    private var surfaceHolder: SurfaceHolder? = null

    /**
     * Starts at 2, so the first tap in updateFlash selects auto flash.
     */
    private var flashIndex = 2
    private var mOrientationEvent: OrientationEventUtil? = null


    private var mAMapLocationClient: AMapLocationClient? = null            //声明mlocationClient对象

    /**
     * Clock subscriber; a non-disposed value means the clock is running, which is how startTimer
     * avoids starting twice.
     */
    private var mTimeThread: DisposableSubscriber<Long>? = null

    private var currFilePath: String = ""

    companion object {
        /**
         * The carNum extra fills the plate label in initView, and code is the request code that
         * the caller later receives with the forwarded result from onActivityResult.
         */
        fun openActivity(activity: Activity, carNum: String?, code: Int) {
            val intent = Intent(activity, WaterCameraLowActivity::class.java)
            intent.putExtra("CAR_NUM", carNum)
            activity.startActivityForResult(intent, code)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_watermark_camera_low

    override fun initViewModel() = WaterCameraVMImpl::class.java

    /**
     * Only wires views and builds the orientation helper; location and camera start in onResume.
     */
    override fun initViewAndData() {
        initView()
        initLocationView()

        // Created here but enabled only in onResume and disabled in onPause, so rotation is
        // tracked only while the screen is visible.
        mOrientationEvent = OrientationEventUtil(this, this)
    }


    override fun onResume() {
        super.onResume()
        mOrientationEvent?.enable()
        // Every resume asks for a new location fix, and a successful fix is what opens the camera
        // again after onPause released it.
        startLocation()
    }

    /**
     * 启动定位
     */
    private fun startLocation() {
        // When location is off, no fix is requested and the camera is never opened; the error
        // view's retry button and this dialog are the ways to try again.
        if (LocationUtil.isLocationEnabled(this)) {
            getAmpLocation()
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
                        LocationUtil.openGpsSettings(this@WaterCameraLowActivity)
                    }
                })
                .show()
        }
    }

    /**
     * 初始化view
     */
    private fun initView() {
        // The same holder is used in the surface callbacks and by setPreview, whatever holder
        // argument those callbacks receive.
        surfaceHolder = sfv_camera.holder
        surfaceHolder?.addCallback(this)
        val carNum = intent.getStringExtra("CAR_NUM") ?: ""

        val date = DateUtil.getCurrTime("yyyy-MM-dd") + "\t" + DateUtil.getCurrWeek()
        tv_car_number.text = carNum
        tv_date.text = date

        btn_flash.setOnClickListener {
            updateFlash()
        }
        iv_switch_camera.setOnClickListener {
            rotateCamera()
        }
        btn_cancel.setOnClickListener {
            finish()
        }
        // The fast-click guard stops a second capture from starting while autofocus or takePicture
        // is still in progress.
        btn_take_picture.setOnClickListener {
            if (!ButtonUtil.isFastClick()) {
                takePicture()
            }
        }
        // Clears the hint while the field has focus and puts the string resource back when focus
        // leaves.
        et_remark.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                et_remark.hint = ""
            } else {
                et_remark.setHint(R.string.hint_input_remark)
            }
        }
    }

    /**
     *更新闪光灯
     */
    private fun updateFlash() {
        // Steps through auto, on, off, then auto again: from 2 it sets AUTO and moves to 3, the
        // next tap wraps 3 to 0 and sets ON, and the next sets OFF. Only one branch runs per tap
        // because flashIndex does not change between the checks.
        val mParameters = mCamera?.parameters
        if (flashIndex == 3) {
            flashIndex = 0
        }
        if (flashIndex == 0) {
            mParameters?.flashMode = Camera.Parameters.FLASH_MODE_ON
            btn_flash.text = "打开"
        }
        if (flashIndex == 1) {
            mParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
            btn_flash.text = "关闭"
        }
        if (flashIndex == 2) {
            mParameters?.flashMode = Camera.Parameters.FLASH_MODE_AUTO
            btn_flash.text = "自动"
        }
        flashIndex++
        mCamera?.parameters = mParameters
    }

    /**
     * 前后转置相机
     */
    private fun rotateCamera() {

        // Opens the first camera whose facing is the opposite of the current one; if none exists,
        // the loop ends without touching the open camera or the flags.
        val cameraNum: Int = Camera.getNumberOfCameras()
        cameraInfo = Camera.CameraInfo()
        for (i in 0 until cameraNum) {
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraPosition == 1) {
                if (cameraInfo!!.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    isCameraBack = false
                    // The old camera must be released before Camera.open(i), since the legacy API
                    // gives an error when a camera that is still held is opened again.
                    mCamera?.stopPreview()//停掉原来摄像头的预览
                    mCamera?.release()//释放资源
                    mCamera = null//取消原来摄像头
                    mCamera = Camera.open(i)//打开当前选中的摄像头
                    try {
                        mCamera?.setPreviewDisplay(surfaceHolder)//通过surfaceview显示取景画面
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    mCamera?.setDisplayOrientation(90)
                    mCamera?.startPreview()
                    cameraPosition = 0
                    break;
                }

            } else {
                if (cameraInfo!!.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    isCameraBack = true
                    mCamera?.stopPreview()//停掉原来摄像头的预览
                    mCamera?.release()//释放资源
                    mCamera = null//取消原来摄像头
                    mCamera = Camera.open(i)//打开当前选中的摄像头
                    try {
                        mCamera?.setPreviewDisplay(surfaceHolder)//通过surfaceview显示取景画面
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                    mCamera?.setDisplayOrientation(90)
                    mCamera?.startPreview()
                    cameraPosition = 1
                    break
                }
            }
        }


    }

    /**
     * Reads the wall clock once and then shows that start time plus the tick count, e.g. start
     * 10:00:00 and tick 5 show 10:00:05, so the label moves forward from the start time one second
     * per tick.
     */
    private fun startTimer() {
        if (mTimeThread != null && !mTimeThread!!.isDisposed) {
            Timber.e("getCodeThread has init ")
            return
        }
        val currTime = DateUtil.getCurrTime("HH:mm:ss")
        tv_time.text = currTime
        mTimeThread = object : DisposableSubscriber<Long>() {
            override fun onComplete() {
                stopTimer()
            }

            override fun onNext(t: Long?) {
                t?.let {
                    tv_time.text = DateUtil.addInteger(currTime, "HH:mm:ss", Calendar.SECOND, t.toInt())
                }
            }

            override fun onError(t: Throwable) {
            }
        }
        // Ticks are produced on an io thread but delivered on the main thread, because onNext
        // writes to tv_time.
        Flowable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mTimeThread!!)
    }

    private fun stopTimer() {
        if (mTimeThread != null && !mTimeThread!!.isDisposed) {
            mTimeThread!!.dispose()
        }
    }

    /**
     * 拍照
     */
    private fun takePicture() {
        // The capture runs whether or not focus succeeded, because the boolean the callback
        // receives is ignored; the JPEG goes to onPictureTaken.
        mCamera?.autoFocus { _, camera ->
            camera.takePicture(null, null, this@WaterCameraLowActivity)
        }
    }

    /**
     * 获取相机
     */
    private fun getCamera() {
        // Reuses an open camera. Camera.open() with no id opens the first back-facing camera,
        // which matches the initial back-camera flags.
        if (mCamera == null) {
            mCamera = Camera.open()
        }
    }

    /**
     * 释放相机和所有资源
     */
    private fun releaseCamera() {
        // mCamera is set to null only when every step succeeds; if one throws, the error is logged
        // and the field keeps the old object.
        mCamera?.let {
            try {
                mCamera?.setPreviewCallback(null)  //! 释放之前先清除预览回调
                mCamera?.stopPreview()      //! 停止预览
                mCamera?.release() //! 释放camera
                mCamera = null
            } catch (e: Exception) {
                Timber.e("回收失败: " + e.message)
            }
        }

    }


    /**
     * 相机参数初始化
     */
    private fun initCamera() {
        // Must run after getCamera, because with no camera every parameter call below is skipped
        // and nothing is applied.
        parameters = mCamera?.parameters

        //设置照片格式
        parameters?.pictureFormat = ImageFormat.JPEG

        //自动对焦
        parameters?.focusMode = Camera.Parameters.FOCUS_MODE_AUTO

        // 设置预览大小
        val previewSizes: List<Camera.Size>? = parameters?.supportedPreviewSizes
        // Uses the first preview size the device reports.
        previewSizes?.let {
            if (it.isNotEmpty()) {
                val previewSize: Camera.Size = it[0]
                parameters?.setPreviewSize(previewSize.width, previewSize.height)
            }
        }


        //设置 拍照尺寸
        val pictureSizes: List<Camera.Size>? = parameters?.supportedPictureSizes
        // Takes the first reported picture size under one million pixels, or the first size if
        // none qualifies; e.g. 4000x3000 (12,000,000) is skipped and 1280x720 (921,600) is chosen.
        pictureSizes?.let { ss ->
            if (ss.isNotEmpty()) {
                var size = ss[0]
                for (pSize in ss) {
                    if (pSize.width * pSize.height < 1000000) {
                        size = pSize;
                        break
                    }
                }
                parameters?.setPictureSize(size.width, size.height)
            }
        }
        // Preview is stopped before the new sizes are applied, and setPreview restarts it in the
        // location callback.
        mCamera?.stopPreview()
        mCamera?.parameters = parameters
    }

    /**
     * 设置相机预览
     */
    private fun setPreview(camera: Camera?, surfaceHolder: SurfaceHolder?) {
        // Does nothing while camera is null, so a surface created before the location fix shows no
        // preview until the location callback calls this again.
        try {
            camera?.setPreviewDisplay(surfaceHolder)
            camera?.setDisplayOrientation(90)
            camera?.startPreview()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * 提示toast
     */
    private fun showToast(message: String) {
        QToast.show(this, message)
    }

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {
        if (data == null) {
            return
        }
        // The overlay is copied from its drawing cache here on the main thread, because views must
        // not be read from the worker thread that handles the bitmaps.
        startLoadingDialog("正在处理...")
        layout_water_mark.destroyDrawingCache()
        layout_water_mark.isDrawingCacheEnabled = true
        layout_water_mark.buildDrawingCache()
        val bitmap = layout_water_mark.drawingCache
        Observable
            .create(ObservableOnSubscribe<Bitmap> { emitter: ObservableEmitter<Bitmap> ->
                val mRotation = mOrientationEvent?.ratotion ?: 0

                val curBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                val newCurBitmap: Bitmap?
                if (isCameraBack) {
                    // The sensor frame is rotated upright for portrait, matching the 90-degree
                    // display orientation used for preview; the front lens needs 270 instead.
                    newCurBitmap = WaterMarkUtil.rotateBitmapByDegree(curBitmap, 90);
                } else {
                    newCurBitmap = WaterMarkUtil.rotateBitmapByDegree(curBitmap, 270);
                }

                // The decoded frame is freed as soon as the rotated copy exists, so that two
                // full-size bitmaps are not held while the merge runs.
                if (!curBitmap.isRecycled) {
                    curBitmap.recycle()
                }

                val mWaterMarkBitmap = WaterMarkUtil.mergeWaterMarkBitmap(newCurBitmap, bitmap, null)
                if (mWaterMarkBitmap == null) {
                    emitter.onError(Exception("拍照失败"))
                    return@ObservableOnSubscribe
                }

                // Applies the device rotation last, so the overlay turns along with the photo.
                val resultBitmap = WaterMarkUtil.rotationBitmap(mWaterMarkBitmap, mRotation)
                if (mWaterMarkBitmap == null) {
                    throw NullPointerException()
                }

                if (!mWaterMarkBitmap.isRecycled) {
                    mWaterMarkBitmap.recycle()
                }

                if (resultBitmap != null) {
                    emitter.onNext(resultBitmap)
                    emitter.onComplete()
                } else {
                    emitter.onError(java.lang.Exception("拍照失败"))
                }
            })
            .flatMap { bitmap ->
                val date = Date()
                // Names the file from the capture time to the second, producing a 14-digit name
                // followed by .png.
                val fileName = SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date) + ".png"

                WaterMarkUtil.saveBitmap(bitmap, fileName)
            }
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    stopLoadingDialog()
                }

                // Stores the path, adds the file to the gallery and opens the result screen; the
                // result it returns reaches onActivityResult.
                override fun onNext(filePath: String) {
                    currFilePath = filePath
                    // 拍照成功后更新相册
                    WaterMarkUtil.updataSystemGallery(this@WaterCameraLowActivity, currFilePath)
                    WaterCameraResultActivity.openActivity(this@WaterCameraLowActivity, currFilePath)
                }

                override fun onSubscribe(d: Disposable) {
                }

                // takePicture leaves the preview stopped, so it is restarted here to allow another
                // attempt.
                override fun onError(e: Throwable) {
                    stopLoadingDialog()
                    mCamera?.startPreview()
                    showToast(e.message ?: "拍照失败")
                }
            })
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        // The surface may already exist, or be created later than the location fix; calling
        // setPreview from both paths lets the preview start in either order.
        setPreview(mCamera, surfaceHolder)
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        mCamera?.stopPreview()
        setPreview(mCamera, surfaceHolder)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        // Releasing here as well as in onPause is harmless, because releaseCamera does nothing
        // once mCamera is null.
        releaseCamera()
    }

    /**
     * 初始化定位显示view
     */
    private fun initLocationView() {
        layout_location.setRetryListener(View.OnClickListener {
            startLocation()
        })
    }

    /**
     * 高德获取定位
     */
    private fun getAmpLocation() {
        // Each call tears down any earlier client and creates a new one set to deliver a single
        // fix.
        layout_location.showLoading()
        val mLocationOption = AMapLocationClientOption()
        mLocationOption.isOnceLocation = true
        mAMapLocationClient?.let {
            it.stopLocation()
            it.onDestroy()
        }
        mAMapLocationClient = AMapLocationClient(this)
        //给定位客户端对象设置定位参数
        mAMapLocationClient?.setLocationOption(mLocationOption)
        //启动定位
        mAMapLocationClient?.startLocation()
        mAMapLocationClient?.setLocationListener(AMapLocationListener { amapLocation ->
            if (amapLocation != null && amapLocation.errorCode == 0) {
                //可在其中解析amapLocation获取相应内容。
                layout_location.showContent()
                tv_address.text = amapLocation.address
                if (StringUtil.isBlank(amapLocation.address)) {
                    //地址查询
                    getAddressByLatLon(amapLocation.latitude, amapLocation.longitude)
                }
                // Camera setup is tied to a successful fix: open, apply parameters, attach the
                // preview if the holder exists, then start the clock. Later fixes reuse the camera
                // already open.
                getCamera()
                initCamera()
                surfaceHolder?.let {
                    setPreview(mCamera, it)
                }
                startTimer()
            } else {
                //定位失败
                layout_location.setErrorText(R.string.toast_location_failure)
                layout_location.showError()
                Timber.e("location error: ${amapLocation?.errorCode}" + "errInfo: " + amapLocation?.errorInfo)
            }
        })
    }

    /**
     * 逆地理编码查询地址
     */
    private fun getAddressByLatLon(latitude: Double, longitude: Double) {
        // The lookup is asynchronous; rCode is ignored, a null result leaves the label unchanged,
        // and a missing formatted address writes an empty string.
        val mgeocodeSearch = GeocodeSearch(this)
        mgeocodeSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                result?.let {
                    showAddress(result.regeocodeAddress?.formatAddress ?: "")
                }
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {}
        })
        // Searches within 200 metres of the point, using AMap coordinates.
        val query = RegeocodeQuery(LatLonPoint(latitude, longitude), 200.0f, GeocodeSearch.AMAP)// 第一个参数表示一个Latlng(经纬度)，第二个参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        mgeocodeSearch.getFromLocationAsyn(query)// 设置异步逆地理编码请求

    }

    /**
     * 将地址显示出来
     */
    private fun showAddress(address: String) {
        // Posts the label update through RxScheduler so the view is written on the UI thread.
        RxScheduler.doOnUiThread(object : UITask<String> {
            override fun doOnUIThread() {
                tv_address.text = address
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result screen's data to this activity's caller only on OK with data for
        // CHECK_WATER_PICTURE, then closes the camera screen too.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == WaterCameraResultActivity.CHECK_WATER_PICTURE) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }

    }

    /**
     * Releases the camera before super.onPause so another screen, such as the result activity, can
     * open it; onResume opens it again through the location flow.
     */
    override fun onPause() {
        releaseCamera()
        stopTimer()
        mOrientationEvent?.disable()
        super.onPause()
    }

    /**
     * The location client is destroyed and cleared here, so the startLocation call in onResume
     * always builds a new one.
     */
    override fun onStop() {
        super.onStop()
        //关闭定位并销毁
        mAMapLocationClient?.let {
            it.stopLocation()
            it.onDestroy()
        }
        mAMapLocationClient = null
    }

    /**
     * Required by OnScreenOrientationChangeListener; capture rotation is instead read from
     * mOrientationEvent's ratotion inside onPictureTaken.
     */
    override fun screenOrientationChange(rotation: Int, last: Int) {

    }
}
