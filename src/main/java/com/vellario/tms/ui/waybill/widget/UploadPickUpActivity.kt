/*
 * Runs the pickup-upload screen for one waybill: it loads one page per goods item into a tabbed
 * pager, gathers every page's data into a submit bean, and then runs a chain of steps before it
 * submits. The chain is check, location services and fine-location permission, a single GPS fix,
 * authorizing the location service once and remembering that, background-location handling,
 * turning each item into a shipping note with addresses geocoded off the main thread, and starting
 * location reporting. The submit JSON is sent only when reporting starts successfully. A
 * successful submit opens a dialog that sends an arrival time, and the screen finishes once that
 * succeeds.
 */
package com.vellario.tms.ui.waybill.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.core.content.ContextCompat
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeSearch
import com.google.gson.Gson
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.SendBillBean
import com.vellario.common.beans.SubmitWaybillBean
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.location.TmsLocation
import com.vellario.common.utils.LocationUtil
import com.qc.support.ext.easyDispose
import com.vellario.common.utils.timeCalculate
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.tms.R
import com.vellario.tms.adapters.UploadPickUpViewAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.UploadPickUpVMImpl
import com.vellario.tms.utils.checkSinglePermission
import com.vellario.tms.widgets.dialog.UploadPickUpSuccessDialog
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_upload_pick_up.*
import timber.log.Timber

/**
 * Description: 上传提货单
 */
class UploadPickUpActivity : BaseActivity<UploadPickUpVMImpl>() {

    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mSuccessDialog: UploadPickUpSuccessDialog? = null
    private var mAdapter: UploadPickUpViewAdapter? = null

    /**
     * Read from the intent in initViewAndData; used as every note's shipping number and as the
     * waybill passed to TmsLocation.start.
     */
    var waybillCode = ""
    /**
     * Replaced with a fresh bean by each check call; the location listener adds latitude and
     * longitude later, and the whole bean is serialized only after location reporting starts.
     */
    var submitData = SubmitWaybillBean()
    private var mAMapLocationClient: AMapLocationClient? = null
    private var aMapLocation: AMapLocation? = null
    /**
     * Holds the subscription that builds the note list, so onDestroy can dispose it.
     */
    private var disposable: Disposable? = null
    /**
     * Read lazily once; a missing extra becomes an empty string, which is then geocoded as each
     * note's start address.
     */
    private val shippingAddress: String by lazy {
        intent?.getStringExtra(KEY_SHIPPING_ADDRESS) ?: ""
    }

    companion object {
        private const val KEY_SHIPPING_ADDRESS = "KEY_SHIPPING_ADDRESS"
        /**
         * Every extra is optional; a null value is stored as null and read back as an empty string
         * in initViewAndData.
         */
        fun openActivity(
            ctx: Context,
            id: String? = null,
            carNum: String? = null,
            waybillCode: String? = null,
            shippingAddress: String? = null
        ) {
            ctx.startActivity(
                Intent(ctx, UploadPickUpActivity::class.java)
                    .putExtra("ID", id)
                    .putExtra("CAR_NUM", carNum)
                    .putExtra("WAYBILL_CODE", waybillCode)
                    .putExtra(KEY_SHIPPING_ADDRESS, shippingAddress)
            )
        }
    }

    override fun initViewModel(): Class<UploadPickUpVMImpl> = UploadPickUpVMImpl::class.java

    override fun initViewAndData() {
        // The view model's id and car number are set before initView and loadData run.
        getMViewModel()?.id = intent.getStringExtra("ID") ?: ""
        getMViewModel()?.carNum = intent.getStringExtra("CAR_NUM") ?: ""
        waybillCode = intent.getStringExtra("WAYBILL_CODE") ?: ""
        initView()
        loadData()
    }

    private fun loadData() {
        layout_pick_up.showLoading()
        getMViewModel()?.loadData()
    }

    override fun getLayoutId(): Int = R.layout.activity_upload_pick_up

    override fun bindData() {
        super.bindData()
        // One page per item. The tab indicator shows only with two or more items (2 → visible, 1 →
        // gone). The offscreen limit equals the item count, so every page stays alive for check to
        // read its data.
        getMViewModel()?.listValue?.observe(this, {
            mAdapter?.replaceList(it)
            if (it.size > 1) {
                fiv_pick_up.visibility = View.VISIBLE
            } else {
                fiv_pick_up.visibility = View.GONE
            }
            vp_pick_up.offscreenPageLimit = it.size
            layout_pick_up.showContent()
        })

        // A handled error replaces the content with an error view whose retry reloads; any other
        // error is only toasted.
        getMViewModel()?.errorValue?.observe(this, {
            if (it.isHandle) {
                layout_pick_up.setErrorText(it.message)
                layout_pick_up.showError()
            } else {
                QToast.show(this, it.message)
            }
        })

        // The message is toasted either way; only a successful submit goes on to the arrival-time
        // dialog.
        getMViewModel()?.submitRes?.observe(this, {
            stopLoadingDialog()
            QToast.show(this, it.message)
            if (it.isHandle) {
                showUploadSuccess()
            }
        })

        // The screen finishes only when the arrival time was accepted; otherwise the user can
        // press the dialog again.
        getMViewModel()?.setArriveTimeRes?.observe(this, {
            stopLoadingDialog()
            QToast.show(this, it.message)
            if (it.isHandle) {
                finish()
            }
        })
    }

    private fun initView() {
        val indicatorBar =
            DrawableBar(this, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        fiv_pick_up.scrollBar = indicatorBar

        val textColor = ContextCompat.getColor(this, R.color.colorAccent)
        val textColorDuring = ContextCompat.getColor(this, R.color.colorSubTitle)
        fiv_pick_up.onTransitionListener =
            OnTransitionTextListener().setColor(textColor, textColorDuring)

        // Starting value only; the list observer raises it to the item count.
        vp_pick_up.offscreenPageLimit = 1
        mIndicatorViewPager = IndicatorViewPager(fiv_pick_up, vp_pick_up)
        mAdapter = UploadPickUpViewAdapter(this, supportFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter

        layout_pick_up.setRetryListener { loadData() }

        // Pressing submit again restarts the whole chain, including a fresh location fix.
        btn_submit.setOnClickListener {
            if (check()) {
                startLocation()
            }
        }
    }

    /**
     * Returns false when there is no adapter (with a toast), or silently when any page fragment or
     * its data is null. Otherwise it fills three lists in page order, one entry per page, with ""
     * or an empty list for missing fields so the lists keep equal length; three pages give three
     * entries in each list. Coordinates from an earlier attempt are dropped because the bean is
     * rebuilt.
     */
    private fun check(): Boolean {
        submitData = SubmitWaybillBean()
        submitData.id = getMViewModel()?.id ?: ""
        if (mAdapter == null) {
            QToast.show(this, "暂无可提交的内容")
            return false
        } else {
            // The `return false` on a null fragment list or data aborts the whole check, not just
            // the loop.
            for (f in mAdapter?.mFrgList ?: return false) {
                f?.data ?: return false
            }
        }
        val orderItemIds = ArrayList<String>()//明细id
        val sendBillList = ArrayList<List<SendBillBean>>()//货票号码
        val images = ArrayList<String>()
        for (f in mAdapter?.mFrgList ?: return false) {
            val temp = f?.data
            orderItemIds.add(temp?.orderItemId ?: "")
            sendBillList.add(temp?.sendBillList ?: ArrayList())
            images.add(temp?.images ?: "")
        }
        submitData.orderItemIds = orderItemIds
        submitData.sendBillList = sendBillList
        submitData.images = images
        return true
    }

    /**
     * The dialog is created once and reused; its button sends the dialog's selected time to the
     * view model behind a loading dialog.
     */
    private fun showUploadSuccess() {
        if (mSuccessDialog == null) {
            mSuccessDialog = UploadPickUpSuccessDialog(this)
        }
        mSuccessDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                startLoadingDialog()
                getMViewModel()?.setArriveTime(mSuccessDialog!!.selectTime)
            }
        })
        mSuccessDialog?.show()
    }

    /**
     * The permission request is subscribed on io and delivered on main. Only a grant goes on to
     * the fix; a refusal or error ends the chain with a toast.
     */
    private fun requestLocationPermission() {
        PermissionsManager(this@UploadPickUpActivity)
            .request(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Boolean> {
                override fun onSubscribe(disposable: Disposable) {

                }

                override fun onError(e: Throwable) {
                    showToast(getString(R.string.toast_permission_refuse))
                }

                override fun onComplete() {

                }

                override fun onNext(t: Boolean) {
                    if (t) {
                        startLoadingDialog("正在定位...")
                        getAmpLocation()
                    } else {
                        showToast(getString(R.string.toast_permission_refuse))
                    }
                }
            })
    }

    /**
     * With location services off, the chain stops at a dialog that can open the settings, and the
     * user must press submit again afterwards.
     */
    private fun startLocation() {
        if (LocationUtil.isLocationEnabled(this)) {
            requestLocationPermission()
        } else {
            MaterialDialog.Builder(this)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_open_gps)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_set)
                .onPositive { _, _ ->
                    LocationUtil.openGpsSettings(this)
                }
                .show()
        }
    }

    /**
     * Asks for a single fix. Any earlier client is stopped and destroyed first so that two clients
     * never report at once. An error code of 0 means success; any other code, or a null location,
     * ends the chain with a toast.
     */
    private fun getAmpLocation() {
        val option = AMapLocationClientOption()
        option.isOnceLocation = true
        //初始化定位
        mAMapLocationClient?.run {
            stopLocation()
            onDestroy()
        }
        mAMapLocationClient = AMapLocationClient(this)
        //设置定位参数
        mAMapLocationClient?.setLocationOption(option)
        mAMapLocationClient?.startLocation()
        mAMapLocationClient?.setLocationListener { location ->
            if (null != location && location.errorCode == 0) {
                aMapLocation = location
                // These coordinates are the only location data that goes into the submitted JSON.
                submitData.latitude = location.latitude
                submitData.longitude = location.longitude
                Timber.e(
                    "定位成功： latitude = ${location.latitude}" +
                            ", longitude = ${location.longitude}"
                )
                startLoadingDialog("正在启动定位服务...")
                // The stored flag skips authorization once it has succeeded; initLocationServer
                // writes it.
                if (SharedUtil.getBoolean("location_is_init_success", false)) {
                    startLocationServer()
                } else {
                    initLocationServer()
                }
            } else {
                stopLoadingDialog()
                showToast("定位失败，请重新提交")
            }
        }
    }

    /**
     * Authorizes the reporting service. Success stores true and continues the chain. Failure
     * stores false, so the next submit tries authorization again, and ends the chain.
     */
    private fun initLocationServer() {
        TmsLocation.getInstance().auth("上传提货单", object : OnResultListener {
            override fun onSuccess(noteInfoList: MutableList<ShippingNoteInfo>?) {
                SharedUtil.writeBoolean("location_is_init_success", true)
                startLocationServer()
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                SharedUtil.writeBoolean("location_is_init_success", false)
                showToast(getString(R.string.tip_open_location_err))
                stopLoadingDialog()
            }
        })
    }

    /**
     * Builds one shipping note per goods item. getFromLocationName blocks while it geocodes, which
     * is why splicingParams calls this on an io thread. Only the first match is used; with no
     * match the start or end coordinates stay null while the address text is still set. The start
     * point comes from the intent's shipping address and the view model's send district code, the
     * end point from the item's receive address and code.
     */
    private fun toNoteInfo(
        goods: WaybillGoodsInfoBean,
        vehicleNumber: String,
        driverName: String
    ): ShippingNoteInfo {
        val temp = GeocodeSearch(this)
        val info = ShippingNoteInfo()
        info.shippingNoteNumber = waybillCode
        info.serialNumber = goods.serialNumber//货票号码
        val startLocation = temp.getFromLocationName(GeocodeQuery(shippingAddress, ""))?.firstOrNull()
        info.startLongitude = startLocation?.latLonPoint?.longitude
        info.startLatitude = startLocation?.latLonPoint?.latitude
        info.startLocationText = shippingAddress
        info.startCountrySubdivisionCode = getMViewModel()?.sendDistrictCode
        val endLocation =
            temp.getFromLocationName(GeocodeQuery(goods.receiveAllAddress, ""))?.firstOrNull()
        info.endLongitude = endLocation?.latLonPoint?.longitude
        info.endLatitude = endLocation?.latLonPoint?.latitude
        info.endLocationText = goods.receiveAllAddress//收方地址
        info.endCountrySubdivisionCode = goods.receiveDistricCode//收方地址标准编码
        info.vehicleNumber = vehicleNumber
        info.driverName = driverName
        return info
    }

    /**
     * Builds the note list in the background, then starts location reporting with it on the main
     * thread. Submission happens only in the start callback's success branch, so a reporting
     * failure toasts and nothing is submitted. The plate number and driver name fall back to empty
     * strings when the view model has no pickup info.
     */
    private fun splicingParams() {
        val beans = getMViewModel()?.listValue?.value ?: emptyList()
        val vehicleNumber = getMViewModel()?.waybillPickUpInfoBean?.plateNo.orEmpty()
        val driverName = getMViewModel()?.waybillPickUpInfoBean?.driverName.orEmpty()
        // Defined here but run only from onNext, once every note is built.
        val startLocationAction: (List<ShippingNoteInfo>) -> Unit = { infoList ->
            startLoadingDialog()
            TmsLocation.getInstance().start(
                waybillCode,
                vehicleNumber,
                driverName,
                null,
                infoList,
                object : OnResultListener {
                    override fun onSuccess(noteInfoList: MutableList<ShippingNoteInfo>?) {
                        stopLoadingDialog()
                        // The returned notes are queued with the ones that were sent.
                        TmsLocation.getInstance().addToQueue(infoList, noteInfoList)

                        startLoadingDialog("正在提交...")
                        val json = Gson().toJson(submitData)
                        Timber.tag("上报省平台").d("1 $json")
                        getMViewModel()?.submit(json)
                    }

                    override fun onFailure(errorCode: String?, errorMsg: String?) {
                        stopLoadingDialog()
                        showToast(errorMsg ?: "上报省部平台失败")
                    }
                }
            )
        }
        startLoadingDialog()
        // Emits exactly one list and then completes. An exception thrown while geocoding or
        // mapping reaches onError, which stops the loading dialog and asks the user to submit
        // again.
        Observable.create<List<ShippingNoteInfo>> {
            it.onNext(
                this@UploadPickUpActivity.timeCalculate("数据转换") {
                    beans.map { toNoteInfo(it, vehicleNumber, driverName) }
                        .toCollection(ArrayList())
                }
            )
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<List<ShippingNoteInfo>> {
                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onNext(t: List<ShippingNoteInfo>) {
                    stopLoadingDialog()
                    startLocationAction(t)
                }

                override fun onError(e: Throwable) {
                    stopLoadingDialog()
                    QToast.show(this@UploadPickUpActivity, "定位失败，请重新提交")
                }

                override fun onComplete() {

                }
            })
    }

    /**
     * On Android 11 and later, background location is checked before notes are built. Without it,
     * a dialog that cannot be dismissed lets the user skip the permission (continue at once) or
     * request it (continue in onRequestPermissionsResult). Older versions continue directly.
     */
    private fun startLocationServer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (checkSinglePermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                splicingParams()
            } else {
                TipDialog(this).apply {
                    setTitle("后台定位申请")
                    setTip("为确保本应用能在后台发送定位信息，我们需要您将位置信息权限设置为“始终允许”。")
                    setConfirmBtn("确定")
                    setCancelable(false)
                    setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
                        override fun onBtnClick(view: View) {
                            when (view.id) {
                                R.id.btn_cancel -> {
                                    splicingParams()
                                }
                                R.id.btn_confirm -> {
                                    // The request code must match the one handled in
                                    // onRequestPermissionsResult.
                                    requestPermissions(
                                        arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                                        112233
                                    )
                                }
                            }
                        }
                    })
                    show()
                }
            }
        } else {
            splicingParams()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            // Continues the chain whether or not background location was granted; the grant
            // results are not read.
            112233 -> {
                splicingParams()
            }
        }
    }

    fun showToast(message: String) {
        QToast.show(this, message)
    }

    /**
     * Stopping and destroying the client here means a fix still pending when the screen leaves the
     * foreground never arrives, and the loading dialog is left for the user to retry.
     */
    override fun onStop() {
        super.onStop()
        mAMapLocationClient?.run {
            stopLocation()
            onDestroy()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a note list that is still being built from reaching a destroyed
        // activity.
        disposable.easyDispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment currently shown receives activity results.
        mAdapter?.currentFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
