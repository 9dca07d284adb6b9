/*
 * Plans a driving route from the device's current position to a destination address passed in the
 * launch intent. initViewAndData reads the city and address and starts a single AMap location
 * request. The location callback puts the fix into mStartList and mWayPointList, then geocodes the
 * address. The geocode callback puts the result into mEndList and asks the base class's mAMapNavi
 * to calculate the route. A loading dialog covers the time from launch until locating fails or
 * geocoding answers. Each failure shows a dialog whose only button closes the activity, and the
 * back key and toolbar button ask for confirmation before leaving.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.navi.model.NaviLatLng
import com.amap.api.services.geocoder.GeocodeQuery
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeResult
import com.vellario.common.ui.activity.BaseMapNaviActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.NavigateVMImpl
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.utils.StringUtil
import timber.log.Timber

/**
 * 运单导航Activity
 */
class NavigateActivity : BaseMapNaviActivity<NavigateVMImpl>() {

    companion object {

        /**
         * Only the address is checked later for blankness. The city may be null and only narrows
         * the geocode query.
         */
        fun openActivity(context: Context, city: String, address: String) {
            val intent = Intent(context, NavigateActivity::class.java).apply {
                putExtra("CITY", city)
                putExtra("ADDRESS", address)
            }
            context.startActivity(intent)
        }

    }

    override fun initViewModel(): Class<NavigateVMImpl>? {
        return NavigateVMImpl::class.java
    }

    /**
     * 定位请求客户端
     */
    private var locationClient: AMapLocationClient? = null

    /**
     * 定位参数配置
     */
    private var locationOption: AMapLocationClientOption? = null

    // 目的地
    private var endCity: String? = null
    private var endAddress: String? = null

    override fun initViewAndData() {
        super.initViewAndData()
        endCity = intent.getStringExtra("CITY")
        endAddress = intent.getStringExtra("ADDRESS")
        // A blank or missing address skips locating entirely, so no route is ever requested and
        // only the error dialog appears.
        if (StringUtil.isNotBlank(endAddress)) {
            initLocation()
            startLoadingDialog("正在规划路线")
        } else {
            showErrorDialog("地址不正确")
        }

        // The toolbar button shows the same confirmation as the back key instead of closing at
        // once.
        mToolbar?.setOnBtnClickListener(object: CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                showExitDialog()
            }
        })
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        //初始化定位
        locationClient = AMapLocationClient(this)

        locationOption = getLocationOption()

        locationClient?.setLocationOption(locationOption)
        //设置定位监听
        locationClient?.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(location: AMapLocation?) {
                // A null location stops the loading dialog and ends the flow with an error dialog
                // that closes the activity.
                if (null != location) {
                    //定位成功
                    val longitude = location.longitude
                    val latitude = location.latitude
                    val startPoint = NaviLatLng(latitude, longitude)
                    // The same point is added as both start and waypoint. The lists are not
                    // cleared here, so every callback appends another point.
                    mStartList.add(startPoint)
                    mWayPointList.add(startPoint)

                    //通过目的地地址计算驾车路线
                    locationByAddress()
                }else{
                    stopLoadingDialog()
                    showErrorDialog("定位失败，请重新进来")
                }
            }
        })

        locationClient?.setLocationOption(locationOption)
        //启动定位
        locationClient?.startLocation()
    }

    private fun locationByAddress() {
        val search = GeocodeSearch(this@NavigateActivity)
        search.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(result: RegeocodeResult?, rCode: Int) {
            }

            override fun onGeocodeSearched(result: GeocodeResult?, rCode: Int) {
                // The loading dialog is closed on every geocode outcome, success or failure.
                stopLoadingDialog()
                // Any rCode other than 1000 is treated as a failed lookup.
                if (rCode == 1000) {
                    // Only the first match is used. A null result or an empty address list leads
                    // to the error dialog.
                    if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size > 0) {
                        val address = result.getGeocodeAddressList().get(0)
                        val longitude: Double = address.getLatLonPoint().longitude//经度
                        val latitude: Double = address.getLatLonPoint().latitude//纬度
                        Timber.e("latitude = " + latitude + ", longitude = " + longitude)

                        val endPoint = NaviLatLng(latitude, longitude)
                        mEndList.add(endPoint)

                        // The strategy id stays 0 when mAMapNavi is null or strategyConvert
                        // throws. The exception is only printed, and the route is still requested
                        // with 0. Only the first of the five flags is set.
                        var id = 0
                        try {
                            mAMapNavi?.let {
                                id = it.strategyConvert(true, false, false, false, false)
                            }
                        }catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // The safe call skips the request when mAMapNavi is null, and no error is
                        // shown in that case.
                        mAMapNavi?.calculateDriveRoute(mStartList, mEndList, mWayPointList, id)
                    } else {
                        showErrorDialog("地址不正确")
                    }
                } else {
                    showErrorDialog("地址不正确")
                }
            }
        })

        //地址编码查询
        val query = GeocodeQuery(endAddress, endCity)
        search.getFromLocationNameAsyn(query)
    }

    /**
     * 设置定位
     */
    private fun getLocationOption(): AMapLocationClientOption {
        val option = AMapLocationClientOption().apply {
            // setLocationProtocol is called on the class rather than on this option, so it applies
            // to all location clients, not only this one.
            AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP)
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            isGpsFirst = false
            httpTimeOut = 30000
            interval = 2000
            isNeedAddress = true
            // A single fix is requested, with high accuracy, no GPS preference, a 30000 ms HTTP
            // timeout, address lookup and cached locations allowed.
            isOnceLocation = true
            setOnceLocationLatest(false)
            setSensorEnable(false)
            setWifiScan(true)
            locationCacheEnable = true
        }

        return option
    }

    /**
     * 错误弹框
     * @param tip String
     */
    private fun showErrorDialog(tip: String) {
        // There is no negative button, so the only way out of this dialog closes the activity.
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .contentColorRes(R.color.colorSubTitle)
                .title(R.string.tip_title)
                .content(tip)
                .positiveText(R.string.btn_back)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        finish()
                    }
                })
                .show()
    }

    /**
     * 显示提示框
     */
    private fun showExitDialog() {
        // Confirming closes the activity. Cancel has no callback, so navigation keeps running.
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .contentColorRes(R.color.colorSubTitle)
                .title(R.string.tip_title)
                .content(R.string.tip_exit_navigate)
                .positiveText(R.string.btn_confirm)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        finish()
                    }
                })
                .negativeText(R.string.btn_cancel)
                .show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key-down is intercepted, and returning true stops the default close.
        // Key-up and other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event!=null && event.action == KeyEvent.ACTION_DOWN) {
            showExitDialog()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // locationClient is null here when the address was blank, because initLocation never ran.
        locationClient?.stopLocation()
    }
}
