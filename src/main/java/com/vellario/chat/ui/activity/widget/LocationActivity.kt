/*
 * Shows a map, finds the device's position once, and hands that position back to the calling
 * screen. initViewAndData sets up the map, which registers a LocationSource. When the map starts
 * its my-location layer it calls activate, which builds a one-shot, high-accuracy location client.
 * That client's callback stores each good fix in aMapLocation and passes it on to the map. The
 * toolbar's right button returns the stored fix through setResult, and the activity's lifecycle
 * calls are passed on to the MapView.
 */
package com.vellario.chat.ui.activity.widget

import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.LocationSource
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.MyLocationStyle
import com.vellario.chat.R
import com.vellario.chat.ui.activity.viewmodel.impl.LocationVMImpl
import com.vellario.common.base.BaseActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.qcloud.qclib.toast.QToast
import kotlinx.android.synthetic.main.activity_chat_location.*

import timber.log.Timber

class LocationActivity : BaseActivity<LocationVMImpl>() {

    /** 地图实例 */
    private var mAMap: AMap? = null
    /** 位置客户端实例 */
    private var mLocationClient: AMapLocationClient ? = null
    /** 位置发生变化监听 */
    private var mListener: LocationSource.OnLocationChangedListener ? = null
    /** 位置参数 */
    private var mLocationOption: AMapLocationClientOption? = null
    /** 当前位置 */
    private var aMapLocation: AMapLocation ? = null

    override fun getLayoutId(): Int = R.layout.activity_chat_location

    override fun initViewModel(): Class<LocationVMImpl> = LocationVMImpl::class.java


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView needs the saved bundle passed to its own onCreate; the overrides below pass
        // on resume, pause, save-state and destroy in the same way.
        map_view.onCreate(savedInstanceState)
    }

    override fun initViewAndData() {
        initMapView()
        toolbar.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the right button sends a result; every other button finishes with no result
                // set.
                if (view.id == R.id.btn_right) {
                    sendLocation()
                } else {
                    finish()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    private fun initMapView() {
        mAMap = map_view.map
        mAMap?.uiSettings?.isRotateGesturesEnabled = false
        // zoomBy adds 6 to the current zoom level instead of setting an absolute level.
        mAMap?.moveCamera(CameraUpdateFactory.zoomBy(6f))
        // activate and deactivate form a pair: deactivate stops and destroys the client and nulls
        // it, so the next activate builds a fresh one.
        mAMap?.setLocationSource(object : LocationSource {
            override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
                mListener = onLocationChangedListener
                initLocationClient()
            }

            override fun deactivate() {
                mListener = null
                if (mLocationClient != null) {
                    mLocationClient?.stopLocation()
                    mLocationClient?.onDestroy()
                }
                mLocationClient = null
            }

        })
        mAMap?.uiSettings?.isMyLocationButtonEnabled = true
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.interval(2000)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_location_big))//设置定位的图标
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))//设置圆形的边框颜色
        myLocationStyle.strokeWidth(0f) // 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))//设置圆形的填充颜色
        myLocationStyle.myLocationType(1)
        mAMap?.myLocationStyle = myLocationStyle
        // Turning on my-location is what makes the map call activate on the LocationSource above,
        // so that source is registered first.
        mAMap?.isMyLocationEnabled = true
    }

    private fun initLocationClient() {
        // Skips a second client if activate runs again while one already exists.
        if (mLocationClient == null) {
            mLocationClient = AMapLocationClient(this)
            mLocationOption = AMapLocationClientOption()
            //设置定位回调监听
            mLocationClient?.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(aMapLocation: AMapLocation?) {
                    // An errorCode of 0 means a usable fix; a null or failed result only shows a
                    // toast and keeps any earlier fix.
                    if (aMapLocation != null && aMapLocation.errorCode == 0) {
                        this@LocationActivity.aMapLocation = aMapLocation
                        mListener?.onLocationChanged(aMapLocation)
                        Timber.e("lat = " + aMapLocation.latitude)
                        Timber.e("lng = " + aMapLocation.longitude)
                    } else {
                        QToast.show(this@LocationActivity, "定位失败")
                    }
                }
            })
            //设置为高精度定位模式
            mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            // With once-location set, each client reports a single fix, so a new position needs a
            // new client from deactivate and then activate.
            mLocationOption?.isOnceLocation = true
            // The options are applied before startLocation so that the first request already uses
            // high accuracy.
            mLocationClient?.let {
                it.setLocationOption(mLocationOption)
                it.startLocation()
            }
        }
    }

    private fun sendLocation() {
        // The intent that started this activity is reused as the result, so any extras it carried
        // are returned as well.
        val intent = intent
        // Returns no result until a location has been obtained, so only a real position is sent.
        val location = aMapLocation
        if (location == null) {
            QToast.show(this, "定位失败")
            return
        }
        intent.putExtra("latitude",  location.latitude)// 纬度
        intent.putExtra("longitude", location.longitude)// 经度
        // A null address becomes an empty string, so the caller always receives a String extra.
        intent.putExtra("address", location.address ?: "")
        setResult(RESULT_OK, intent)
        finish()
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map_view.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
        // Frees the client if deactivate never ran; if it did, the field is already null and this
        // call is skipped.
        mLocationClient?.onDestroy()
    }
}
