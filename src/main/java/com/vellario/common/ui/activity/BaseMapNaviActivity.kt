/*
 * Hosts an AMap navigation view and drives the AMapNavi engine through a single route request and
 * real-time guidance. Setup first configures the view with the saved state and custom marker
 * bitmaps, then takes the engine singleton and registers this activity as its listener. When the
 * engine reports that it has initialised, the route is calculated from mStartList, mEndList and
 * mWayPointList, so subclasses must fill those lists before then; a successful calculation starts
 * navigation. The view's lifecycle follows the activity's, onDestroy stops and destroys the
 * engine, and most other listener callbacks only log.
 */
package com.vellario.common.ui.activity

import android.graphics.BitmapFactory
import android.os.Bundle
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviView
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviInfo
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviLatLng
import com.autonavi.tbt.TrafficFacilityInfo
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.NaviErrorInfo
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.qcloud.qclib.toast.QToast
import timber.log.Timber

abstract class BaseMapNaviActivity<VM : BaseViewModel> : BaseActivity<VM>(), AMapNaviViewListener, AMapNaviListener {
    var mToolbar: CustomToolbar? = null
    var mAMapNavi: AMapNavi? = null
    /**
     * Kept from onCreate so that initMapNaviView can pass the same bundle to the navigation view's
     * own onCreate.
     */
    private var mSavedInstanceState: Bundle? = null

    /**
     * Route endpoints read in onInitNaviSuccess; they are passed as they stand, so empty lists go
     * to calculateDriveRoute unchanged, and all three lists are cleared in onDestroy.
     */
    val mStartList: MutableList<NaviLatLng> = mutableListOf()
    val mEndList: MutableList<NaviLatLng> = mutableListOf()
    var mWayPointList: MutableList<NaviLatLng> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSavedInstanceState = savedInstanceState
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_map_navi
    }

    override fun initViewAndData() {
        mToolbar = findViewById(R.id.toolbar)
        // The view is created and given its listener before the engine is obtained and this
        // activity registered as an engine listener.
        initMapNaviView()
        initAMapNavi()
    }

    override fun onResume() {
        super.onResume()
        // The navigation view needs its onResume, onPause and onDestroy to mirror the activity's,
        // as done here and in onPause and onDestroy.
        findViewById<AMapNaviView>(R.id.map_view)?.onResume()
    }

    private fun initMapNaviView() {
        findViewById<AMapNaviView>(R.id.map_view)?.onCreate(mSavedInstanceState)
        findViewById<AMapNaviView>(R.id.map_view)?.setAMapNaviViewListener(this)
        // Options are read from the view, given four marker bitmaps, and then assigned back to the
        // view on the last line of this method.
        val record = findViewById<AMapNaviView>(R.id.map_view)?.viewOptions
        //设置自车位置view
        record?.setCarBitmap(BitmapFactory.decodeResource(resources, R.mipmap.icon_navi_car))
        //设置起点
        record?.setStartPointBitmap(BitmapFactory.decodeResource(resources, R.mipmap.icon_send))
        //设置途经点
        record?.setWayPointBitmap(BitmapFactory.decodeResource(resources, R.mipmap.icon_location))
        //设置终点
        record?.setEndPointBitmap(BitmapFactory.decodeResource(resources, R.mipmap.icon_receive))
        // Writing the edited options back is the step that applies the car, start, waypoint and
        // end bitmaps.
        findViewById<AMapNaviView>(R.id.map_view)?.viewOptions = record
    }

    private fun initAMapNavi() {
        // The engine is a singleton obtained for this context; with this activity added as
        // listener, it receives the init and route callbacks below, and destroy in onDestroy is
        // the only teardown here.
        mAMapNavi = AMapNavi.getInstance(this)
        mAMapNavi?.addAMapNaviListener(this)
    }

    /**
     * 转弯View的点击回调
     */
    override fun onNaviTurnClick() {
        Timber.i("转弯view的点击回调")
    }

    /**
     * 全览状态下底部全览按钮点击回调
     */
    override fun onScanViewButtonClick() {
        //全览状态下底部全览按钮点击回调
        Timber.i("全览按钮点击回调")
    }

    /**
     * 锁地图状态发生变化时回调
     */
    override fun onLockMap(isLock: Boolean) {
        Timber.i("锁地图状态发生变化时回调")
    }

    /**
     * 点击导航界面左下角取消按钮时回调
     */
    override fun onNaviCancel() {
        //点击导航界面左下角取消按钮时回调
        QToast.show(this, "取消加载地图")
    }

    /**
     * 导航页面加载成功时回调
     */
    override fun onNaviViewLoaded() {
        Timber.i("导航页面加载成功")
    }

    /**
     * 地图的模式，锁屏或锁车
     */
    override fun onNaviMapMode(i: Int) {
        Timber.i("地图的模式，锁屏或锁车")
    }

    /**
     * 下一个道路view点击回调
     */
    override fun onNextRoadClick() {
        Timber.i("下一个道路View点击回调")
    }

    /**
     * 底部导航设置点击回调
     */
    override fun onNaviSetting() {
        Timber.i("底部导航设置点击回调")
    }

    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {
        Timber.i("更新导航")
    }

    /**
     * 计算出的路径ID
     * 多路径复路时回调
     */
    override fun onCalculateRouteSuccess(ints: IntArray?) {
        Timber.i("多路径路线成功回调")
    }

    /**
     * 计算出的路径结果对象
     * 多路径复路时回调
     */
    override fun onCalculateRouteSuccess(amapCalcRouteResult: AMapCalcRouteResult?) {
        // Only this overload starts guidance; the IntArray overload just logs, so navigation
        // begins once per successful route result delivered here.
        Timber.i("多路径路线成功回调")
        // 1：实时导航
        mAMapNavi?.startNavi(1)
    }

    /**
     * 路径计算失败通知
     */
    override fun onCalculateRouteFailure(errorInfo: Int) {
        // The code is turned into text by NaviErrorInfo only for the log; the user sees nothing
        // and no new calculation is requested.
        Timber.i("路线计算失败：" + "错误码=" + errorInfo + ",Error Message= " + NaviErrorInfo.getError(errorInfo))
    }

    /**
     * 路径计算失败通知
     */
    override fun onCalculateRouteFailure(amapCalcRouteResult: AMapCalcRouteResult?) {
        Timber.i("路线计算失败")
    }

    /**
     * 结束模拟导航
     */
    override fun onEndEmulatorNavi() {
        Timber.i("结束模拟导航")
    }

    /**
     * 到达途径点
     */
    override fun onArrivedWayPoint(i: Int) {
        Timber.i("到达途径点")
    }

    /**
     * 到达目的地
     */
    override fun onArriveDestination() {
        Timber.i("到达目的地")
    }

    /**
     * GPS开关状态回调
     */
    override fun onGpsOpenStatus(enabled: Boolean) {
        Timber.i("GPS开关状态回调")
    }

    /**
     * 更新巡航模式的拥堵信息
     */
    override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo?) {
        Timber.i("更新巡航模式的拥堵信息")
    }

    /**
     * 显示转弯回调
     */
    override fun showCross(aMapNaviCross: AMapNaviCross?) {
        Timber.i("显示转弯回调")
    }

    /**
     * 播报类型和播报文字回调
     * @param i 播报类型
     * @param string 播报文字
     */
    override fun onGetNavigationText(i: Int, string: String?) {
        Timber.i("播报类型和播报文字回调")
    }

    /**
     * 播报文字回调
     */
    override fun onGetNavigationText(string: String?) {
        Timber.i("播报文字回调")
    }

    /**
     * 更新巡航模式的统计信息
     */
    override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat?) {
        Timber.i("更新巡航模式的统计信息")
    }

    /**
     * 隐藏转弯回调
     */
    override fun hideCross() {
        Timber.i("隐藏转弯回调")
    }

    /**
     * 模块化路口放大图回调接口
     */
    override fun hideModeCross() {
    }

    override fun onInitNaviFailure() {
        // On init failure only a toast is shown, so no route is ever calculated for this screen.
        QToast.show(this, "init navi Failed")
    }

    /**
     * 初始化导航成功回调，在此回调中发起驾车算路
     */
    override fun onInitNaviSuccess() {
        Timber.i("初始化成功")
        // Strategy falls back to 0 in two cases: when strategyConvert throws, or when mAMapNavi is
        // null, where the elvis operator gives 0.
        var mRouteTime = 0
        try {
            // The first flag is true and the other four are false; the returned int is used
            // directly as the strategy for calculateDriveRoute.
            mRouteTime = mAMapNavi?.strategyConvert(true, false, false, false, false) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Logged at error level so the endpoints are visible whatever the log filter; empty lists
        // here usually explain a failed calculation.
        Timber.e("mStartList = $mStartList, mEndList = $mEndList")
        // The result arrives later through one of the onCalculateRouteSuccess or
        // onCalculateRouteFailure callbacks.
        mAMapNavi?.calculateDriveRoute(mStartList, mEndList, mWayPointList, mRouteTime)
    }

    /**
     * 拥堵后重新计算路线回调
     */
    override fun onReCalculateRouteForTrafficJam() {
        Timber.i("拥堵后重新计算路线回调")
    }

    /**
     * 隐藏车道信息
     */
    override fun hideLaneInfo() {
        Timber.i("隐藏车道信息")
    }

    override fun onLocationChange(location: AMapNaviLocation?) {
    }

    /**
     * 偏航后重新计算路线回调
     */
    override fun onReCalculateRouteForYaw() {
        Timber.i("偏航后重新计算路线回调")
    }

    /**
     * 导航开始回调
     */
    override fun onStartNavi(type: Int) {
        Timber.i("开始导航回调")
    }

    override fun onMapTypeChanged(naviMode: Int) {
    }

    override fun onNaviViewShowMode(naviMode: Int) {
    }

    override fun showModeCross(aMapModelCross: AMapModelCross?) {
    }

    /**
     * 是否到达高速的服务区
     */
    override fun onServiceAreaUpdate(serviceAreaInfos: Array<AMapServiceAreaInfo>?) {
    }

    /**
     * 通知平行路切换
     */
    override fun notifyParallelRoad(status: Int) {
        // Only the statuses 0, 1 and 2 are logged; any other value falls through without output.
        when (status) {
            0 -> Timber.e("当前在主辅路过渡")
            1 -> Timber.e("当前在主路")
            2 -> Timber.e("当前在辅路")
        }
    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfo: AMapNaviTrafficFacilityInfo?) {
        Timber.i("更新交通设施信息")
    }

    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfos: Array<AMapNaviTrafficFacilityInfo>?) {
        Timber.i("更新交通设施信息")
    }

    override fun OnUpdateTrafficFacility(trafficFacilitiyInfo: TrafficFacilityInfo?) {
        Timber.i("更新交通设施信息")
    }

    override fun showLaneInfo(laneInfos: Array<AMapLaneInfo>?, laneBackgroundInfo: ByteArray?, laneRecommendedInfo: ByteArray?) {
        Timber.i("显示车道信息")
    }

    override fun showLaneInfo(laneInfo: AMapLaneInfo?) {
        Timber.i("显示车道信息")
    }

    override fun onNaviBackClick(): Boolean {
        // Returns false for every back click of the navigation view.
        return false
    }

    override fun updateCameraInfo(cameraInfos: Array<AMapNaviCameraInfo>?) {

    }

    override fun updateIntervalCameraInfo(aMapNaviCameraInfo: AMapNaviCameraInfo?, aMapNaviCameraInfo1: AMapNaviCameraInfo?, i: Int) {

    }

    override fun onPlayRing(i: Int) {

    }

    override fun onNaviInfoUpdated(aMapNaviInfo: AMapNaviInfo?) {

    }

    override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {

    }

    override fun onPause() {
        super.onPause()
        findViewById<AMapNaviView>(R.id.map_view)?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Teardown order: view first, then guidance is stopped and the engine destroyed, and only
        // then are the route lists emptied.
        findViewById<AMapNaviView>(R.id.map_view)?.onDestroy()
        mAMapNavi?.stopNavi()

        mAMapNavi?.destroy()

        mStartList.clear()
        mEndList.clear()
        mWayPointList.clear()
    }
}
