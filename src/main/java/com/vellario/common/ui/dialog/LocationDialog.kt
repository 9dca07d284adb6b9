/*
 * Shows a dialog-styled activity that confirms a pick-up or receipt sign-off by pairing the
 * device's current location with an uploaded photo. Each onResume checks that location services
 * are on, requests permissions, and then runs a one-shot AMap fix. If the fix has no address text,
 * reverse geocoding fills it in. A photo comes back from a camera activity as a file path, the
 * view model uploads it, and the returned id is kept in image. Submit calls sign only once check
 * finds both address and image non-blank, and the view model's LiveData results either close the
 * screen or show a toast.
 */
package com.vellario.common.ui.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import androidx.lifecycle.Observer
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.activity.WaterCameraActivity
import com.vellario.common.ui.activity.WaterCameraLowActivity
import com.vellario.common.ui.dialog.viewmodel.impl.LocationVMImpl
import com.vellario.common.utils.LocationUtil
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.rxtask.RxScheduler
import com.qcloud.qclib.rxtask.task.UITask
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.FileUtil
import com.qcloud.qclib.utils.ScreenUtil
import com.qcloud.qclib.utils.StringUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_location.*
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 * 高德地图定位
 */
class LocationDialog  : BaseActivity<LocationVMImpl>() {

    /**
     * Recreated for every fix in getAmpLocation and stopped and destroyed in onStop, so each
     * resume gets a fresh client.
     */
    private var mAMapLocationClient: AMapLocationClient? = null // 定位服务

    /**
     * Also picks the title and button text in initView; any value other than 1 or 2 leaves the
     * layout's default text.
     */
    private var currType = 1//当前签收类型（1-提货签收，2-收货签收）
    private var id = ""
    /**
     * Filled either from the fix's own address or from reverse geocoding; check refuses submission
     * while it is blank.
     */
    private var address = ""
    /**
     * Upload id sent with sign; the delete icon clears it, so check blocks submission until
     * another photo is uploaded.
     */
    private var image = ""
    /**
     * Used only for the full-screen preview when the thumbnail is tapped.
     */
    private var imageUrl: String? = null//图片地址
    private var carNumber = ""
    /**
     * Local file of the last captured photo, deleted once the upload succeeds or reports a toast.
     */
    private var currPicturePath = ""

    companion object {

        /**
         * Request code matched in onActivityResult to pick out the camera result.
         */
        private const val TAKE_WATER_PICTURE = 143

        /**
         * The extra keys written here must match those read in initViewAndData.
         */
        fun show(context: Context, type: Int, id: String, carNumber: String) {
            val intent = Intent(context, LocationDialog::class.java)
            intent.putExtra("TYPE", type)
            intent.putExtra("ID", id)
            intent.putExtra("CAR_NUMBER", carNumber)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_location

    override fun initViewModel(): Class<LocationVMImpl> {
        return LocationVMImpl::class.java
    }

    override fun initViewAndData() {
        currType = intent.getIntExtra("TYPE", currType)
        id = intent.getStringExtra("ID")
        carNumber = intent.getStringExtra("CAR_NUMBER")
        val params = cv_dialog.layoutParams
        // Dialog card width is seven eighths of the screen; for example, a 1080 px screen gives
        // 1080 * 7 / 8 = 945 px.
        params.width = ScreenUtil.getScreenWidth(this) * 7 / 8
        cv_dialog.layoutParams = params
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from GPS settings or the camera starts a fresh
        // location attempt.
        startLocation()
    }

    override fun bindData() {
        super.bindData()
        // On a successful upload, store the id and url, delete the local file, and swap the add
        // button for the thumbnail and delete icon.
        mViewModel?.uploadRes?.observe(this, Observer { bean ->
            stopLoadingDialog()
            image = bean.id ?: ""
            imageUrl = bean.url
            FileUtil.deleteFile(currPicturePath)
            GlideUtil.loadRoundedImage(this@LocationDialog, iv_picture, bean.url, R.mipmap.icon_no_data, 8)
            iv_picture.visibility = View.VISIBLE
            iv_delete.visibility = View.VISIBLE
            btn_add.visibility = View.GONE
        })
        // A handled result counts as a completed sign: the address is posted on EventBus under the
        // sign-success id before closing. Any other result only shows its message.
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> { bean ->
            stopLoadingDialog()
            if (bean.isHandle) {
                EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_sign_success).setObj_2(address).build())
                finish()
            } else {
                QToast.show(this@LocationDialog, bean.message)
            }
        })
        // Toast messages also end the loading dialog and remove the captured file, so a failed
        // upload leaves no local copy.
        mViewModel?.toastValue?.observe(this, Observer { message ->
            stopLoadingDialog()
            FileUtil.deleteFile(currPicturePath)
            QToast.show(this@LocationDialog, message)
        })
    }

    // 开始定位
    private fun startLocation() {
        // With location services off, show the error state and offer the GPS settings; the retry
        // listener or the next resume tries again.
        if (LocationUtil.isLocationEnabled(this)) requestLocationPermission()
        else {
            layout_content.setErrorText(R.string.toast_location_failure)
            layout_content.showError()
            MaterialDialog.Builder(this)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_open_gps)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_set)
                .onPositive { _, _ -> LocationUtil.openGpsSettings(this@LocationDialog) }
                .show()
        }
    }

    private fun initView() {
        if (currType == 1) {
            tv_title.setText(R.string.title_sign_of_pick_up)
            btn_add.setText(R.string.btn_upload_pick_up_picture)
        } else if (currType == 2) {
            tv_title.setText(R.string.title_sign_of_receive)
            btn_add.setText(R.string.btn_upload_receive_picture)
        }

        // Picks the camera activity by API level, with 21 and above getting WaterCameraActivity;
        // both report back under TAKE_WATER_PICTURE.
        btn_add.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                WaterCameraActivity.openActivity(this@LocationDialog, carNumber, TAKE_WATER_PICTURE)
            } else {
                WaterCameraLowActivity.openActivity(this@LocationDialog, carNumber, TAKE_WATER_PICTURE)
            }
        }
        // Resets only the local id and the views, returning to the add-button state.
        iv_delete.setOnClickListener {
            iv_picture.visibility = View.GONE
            iv_delete.visibility = View.GONE
            btn_add.visibility = View.VISIBLE
            image = ""
        }
        btn_cancel.setOnClickListener { finish() }
        btn_submit.setOnClickListener {
            if (check()) {
                // The loading dialog is closed by whichever LiveData observer in bindData fires
                // next.
                startLoadingDialog()
                mViewModel?.sign(currType, id, address, image)
            }
        }
        iv_picture.setOnClickListener {
            if (StringUtil.isNotBlank(imageUrl)) {
                ImagePreview.getInstance().setContext(this@LocationDialog)
                    .setImage(imageUrl ?: "")
                    .setShowCloseButton(false)
                    .setEnableDragClose(true)
                    .setShowDownButton(false)
                    .start()
            }
        }
        // Retry from the error state repeats the whole check, permission and fix sequence.
        layout_content.setRetryListener(View.OnClickListener {
            startLocation()
        })
    }

    private fun check(): Boolean {
        // Address is checked first, so when neither value is set only the location message
        // appears.
        if (StringUtil.isBlank(address)) {
            QToast.show(this, "定位失败，请重新定位")
            return false
        }
        if (StringUtil.isBlank(image)) {
            QToast.show(this, "请上传图片")
            return false
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A camera closed without returning data ends here before the result code is examined.
        if (data == null) return
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                TAKE_WATER_PICTURE -> {
                    val path = data.getStringExtra("FILE_PATH") ?: ""
                    if (StringUtil.isNotBlank(path)) {
                        // Kept so the bindData observers can delete the file after the upload
                        // resolves.
                        currPicturePath = path
                        startLoadingDialog()
                        mViewModel?.uploadPicture(path)
                    } else {
                        QToast.show(this, R.string.toast_take_picture_failure)
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        //取消定位
        mAMapLocationClient?.apply {
            stopLocation()
            onDestroy()
        }
    }

    @SuppressLint("CheckResult")
    private fun requestLocationPermission() {
        // Location, phone-state and storage permissions are requested together; a false result or
        // an error closes the activity.
        PermissionsManager(this)
            .request(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Boolean>{
                override fun onComplete() {

                }
                override fun onSubscribe(d: Disposable) {

                }
                override fun onNext(t: Boolean) {
                    if (t) {
                        getAmpLocation()
                    } else {
                        QToast.show(this@LocationDialog, R.string.toast_permission_refuse)
                        finish()
                    }
                }

                override fun onError(e: Throwable) {
                    QToast.show(this@LocationDialog, R.string.toast_permission_refuse)
                    finish()
                }
            })
    }

    // 获取定位
    private fun getAmpLocation() {
        // Submit stays disabled until a fix succeeds.
        layout_content.showLoading()
        btn_submit.isEnabled = false
        //创建定位参数
        val option = AMapLocationClientOption()
        //设置为单次定位
        option.isOnceLocation = true
        //创建定位服务
        mAMapLocationClient?.apply {
            stopLocation()
            onDestroy()
        }
        mAMapLocationClient = AMapLocationClient(this)
        //给定位服务设置定位参数
        mAMapLocationClient?.setLocationOption(option)
        //启动定位
        mAMapLocationClient?.startLocation()
        //定位回调监听
        mAMapLocationClient?.setLocationListener { location ->
            if (location != null && location.errorCode == 0) {
                layout_content.showContent()
                btn_submit.isEnabled = true
                tv_location.setText(location.address)
                // A fix without address text triggers reverse geocoding, which fills address
                // later; until then submit is enabled but check still blocks it.
                if (StringUtil.isBlank(location.address)) {
                    getAddressByLatLon(location.latitude, location.longitude)
                } else {
                    address = location.address
                }
            } else {
                layout_content.setErrorText(R.string.toast_location_failure)
                layout_content.showError()
                Timber.e(("location error: " + location?.errorCode + "errInfo: "
                            + location?.errorInfo))
            }
        }
    }

    private fun getAddressByLatLon(latitude: Double, longitude: Double) {
        val geocoderSearch = GeocodeSearch(this)
        geocoderSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
                if (result != null) {
                    // A missing regeocode address gives an empty string, which check still
                    // rejects.
                    address = result.regeocodeAddress?.formatAddress ?: ""
                    showAddress(address)
                }
            }
            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {

            }
        })

        //逆地址编码查询条件
        val latLonPoint = LatLonPoint(latitude, longitude)
        // Searches within 200 metres of the point, taking the coordinates in AMap's own coordinate
        // system.
        val query = RegeocodeQuery(latLonPoint, 200f, GeocodeSearch.AMAP)
        //异步查询
        geocoderSearch.getFromLocationAsyn(query)
    }

    private fun showAddress(address: String) {
        // Geocoding results update the label through this UI-thread helper rather than directly
        // from the search callback.
        RxScheduler.doOnUiThread(object : UITask<String> {
            override fun doOnUIThread() {
                tv_location.setText(address)
            }
        })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The Home key finishes the activity and consumes the event; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
