/*
 * Hosts a map navigation view and the AMap navigation engine, and registers itself as the listener
 * for both. onCreate keeps the saved state, and initViewAndData then creates the view with that
 * state, sets its icons, gets the engine and registers for its callbacks. When the engine reports
 * that it has initialised, a driving route is calculated from mStartList, mEndList and
 * mWayPointList, and a successful result starts navigation. Subclasses must fill those lists
 * before that callback arrives. The view follows the fragment's pause, resume and destroy calls,
 * and most other callbacks only log.
 */
package com.vellario.common.ui.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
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
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.NaviErrorInfo
import com.vellario.common.compatible.BaseViewModel
import com.qcloud.qclib.toast.QToast
import kotlinx.android.synthetic.main.fragment_map_navi.*
import timber.log.Timber

/**
 *
 * 功能：高德地图导航Fragment基类
 */
abstract class BaseMapNaviFragment<VM : BaseViewModel> : BaseFragment<VM>(), AMapNaviViewListener, AMapNaviListener {

    /**
     * Null until initAMapNavi runs, which is why every use goes through a safe call; the instance
     * comes from AMapNavi.getInstance rather than a constructor.
     */
    protected var mAMapNavi: AMapNavi? = null
    /**
     * Held because the map view's own onCreate is not called here but later, from initMapNaviView
     * during initViewAndData.
     */
    private var mSavedInstanceState: Bundle? = null
    private var mStartDefaultLatlng = NaviLatLng(22.270000, 113.580000)
    protected var mEndDefaultLatlng = NaviLatLng(23.020000, 113.120000)
    /**
     * Route inputs read by onInitNaviSuccess; empty lists are passed to the engine as they are,
     * and onDestroy clears all three.
     */
    val mStartList: MutableList<NaviLatLng> = mutableListOf()
    val mEndList: MutableList<NaviLatLng> = mutableListOf()
    /**
     * A var, unlike the other two lists, so a subclass may swap in a whole new list instead of
     * filling this one.
     */
    var mWayPointList: MutableList<NaviLatLng> = mutableListOf()

    override fun getLayoutId(): Int {
        return R.layout.fragment_map_navi
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSavedInstanceState = savedInstanceState
    }

    /**
     * The view is set up before the engine, so the view already exists when engine callbacks start
     * arriving.
     */
    override fun initViewAndData() {
        //初始化导航View
        initMapNaviView()
        //初始化导航引擎
        initAMapNavi()
    }

    override fun onResume() {
        super.onResume()
        //在fragment执行onResume时调用
        map_view?.onResume()
    }

    /**
     * 初始化导航View
     */
    private fun initMapNaviView() {
        map_view?.onCreate(mSavedInstanceState)
        map_view?.setAMapNaviViewListener(this)

        //配置导航View图标
        val viewOptions = map_view?.viewOptions
        // Each icon is decoded from resources on every call; the options object is then assigned
        // back to the view so the changes take effect.
        viewOptions?.carBitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_navi_car)
        viewOptions?.startPointBitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_navi_start)
        viewOptions?.wayPointBitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_navi_way)
        viewOptions?.endPointBitmap = BitmapFactory.decodeResource(resources, R.mipmap.icon_navi_end)
        map_view?.viewOptions = viewOptions
    }

    /**
     * 初始化导航引擎
     */
    private fun initAMapNavi() {
        mAMapNavi = AMapNavi.getInstance(mContext)
        // After this, every AMapNaviListener callback below is delivered to this fragment.
        mAMapNavi?.addAMapNaviListener(this)
    }

    override fun onNaviTurnClick() {
        Timber.i("转弯view的点击回调")
    }

    override fun onNextRoadClick() {
        Timber.i("下一个道路View点击回调")
    }

    override fun onScanViewButtonClick() {
        Timber.i("全览按钮点击回调")
    }

    override fun onLockMap(isLock: Boolean) {
        Timber.i("锁地图状态发生变化时回调")
    }

    /**
     * Only a toast is shown; the fragment is not closed and navigation is not stopped here.
     */
    override fun onNaviCancel() {
        //启动导航，页面从加载->导航后，取消导航返回页面
        QToast.show(mContext, "取消加载地图")
    }

    override fun onNaviSetting() {
        Timber.i("底部导航设置点击回调")
    }

    override fun onNaviViewLoaded() {
        Timber.i("导航页面加载成功")
    }

    override fun onNaviMapMode(isLock: Int) {
        Timber.i("地图的模式，锁屏或锁车")
    }

    override fun onStartNavi(type: Int) {
        Timber.i("开始导航回调")
    }

    override fun updateCameraInfo(p0: Array<out AMapNaviCameraInfo>?) {}

    override fun onTrafficStatusUpdate() {}

    override fun onServiceAreaUpdate(p0: Array<out AMapServiceAreaInfo>?) {}

    override fun onEndEmulatorNavi() {
        Timber.i("结束模拟导航")
    }

    override fun onArriveDestination() {
        Timber.i("到达目的地")
    }

    override fun onGpsOpenStatus(p0: Boolean) {
        Timber.i("GPS开关状态回调")
    }

    override fun onNaviInfoUpdated(naviInfo: AMapNaviInfo?) {}

    override fun onPlayRing(type: Int) {}

    override fun onCalculateRouteSuccess(ints: IntArray) {
        Timber.i("多路径路线成功回调")
    }

    override fun onNaviRouteNotify(p0: AMapNaviRouteNotifyData?) {}

    /**
     * Only this overload starts navigation; the IntArray overload above just logs.
     */
    override fun onCalculateRouteSuccess(aMapCalcRouteResult: AMapCalcRouteResult?) {
        Timber.i("多路径路线成功回调")
        //开始导航
        mAMapNavi?.startNavi(2)
    }

    override fun showCross(aMapNaviCross: AMapNaviCross?) {
        Timber.i("显示转弯回调")
    }

    override fun hideCross() {
        Timber.i("隐藏转弯回调")
    }

    override fun onInitNaviFailure() {
        QToast.show(mContext, "init navi Failed")
    }

    override fun onInitNaviSuccess() {
        Timber.i("初始化成功")
        // Falls back to 0 when the engine is null or strategyConvert throws, and the route is
        // still requested with that value.
        var strategy = 0
        try {
            strategy = mAMapNavi?.strategyConvert(true, false, false, false, false) ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reads the lists as they stand at this moment, so points added after this call do not
        // affect this route.
        mAMapNavi?.calculateDriveRoute(mStartList, mEndList, mWayPointList, strategy)
    }

    override fun updateIntervalCameraInfo(p0: AMapNaviCameraInfo?, p1: AMapNaviCameraInfo?, p2: Int) {}

    override fun onMapTypeChanged(p0: Int) {}

    override fun onCalculateRouteFailure(aMapCalcRouteResult: AMapCalcRouteResult?) {
        Timber.i("路线计算失败")
    }

    /**
     * Values 0, 1 and 2 each show a toast and write an error log with the same text; any other
     * value does nothing.
     */
    override fun notifyParallelRoad(p0: Int) {
        when (p0) {
            0 -> {
                QToast.show(mContext, "当前在主辅路过渡")
                Timber.e("当前在主辅路过渡")
            }
            1 -> {
                QToast.show(mContext, "当前在主路")
                Timber.e("当前在主路")
            }
            2 -> {
                QToast.show(mContext, "当前在辅路")
                Timber.e("当前在辅路")
            }
        }
    }

    override fun OnUpdateTrafficFacility(p0: AMapNaviTrafficFacilityInfo?) {
        Timber.i("更新交通设施信息")
    }

    override fun OnUpdateTrafficFacility(p0: Array<out AMapNaviTrafficFacilityInfo>?) {
        Timber.i("更新交通设施信息")
    }

    override fun OnUpdateTrafficFacility(p0: TrafficFacilityInfo?) {
        Timber.i("更新交通设施信息")
    }

    override fun showLaneInfo(p0: Array<out AMapLaneInfo>?, p1: ByteArray?, p2: ByteArray?) {
        Timber.i("显示车道信息")
    }

    override fun showLaneInfo(p0: AMapLaneInfo?) {
        Timber.i("显示车道信息")
    }

    override fun hideLaneInfo() {
        Timber.i("隐藏车道信息")
    }

    override fun onLocationChange(aMapNaviLocation: AMapNaviLocation?) {
        Timber.i("当前位置回调")
    }

    override fun onCalculateRouteFailure(errorInfo: Int) {
        // The code is turned into readable text through NaviErrorInfo.getError before logging.
        Timber.i("路线计算失败：错误码=$errorInfo,Error Message= ${NaviErrorInfo.getError(errorInfo)}")
    }

    override fun onGetNavigationText(type: Int, p1: String?) {
        Timber.i("播报类型和播报文字回调")
    }

    override fun onGetNavigationText(p0: String?) {
        Timber.i("播报文字回调")
    }

    override fun onNaviInfoUpdate(naviInfo: NaviInfo?) {
        Timber.i("更新导航")
    }

    override fun onArrivedWayPoint(wayID: Int) {
        Timber.i("到达途径点")
    }

    override fun onReCalculateRouteForYaw() {
        Timber.i("偏航后重新计算路线回调")
    }

    override fun onReCalculateRouteForTrafficJam() {
        Timber.i("拥堵后重新计算路线回调")
    }

    override fun updateAimlessModeCongestionInfo(p0: AimLessModeCongestionInfo?) {
        Timber.i("更新巡航模式的拥堵信息")
    }

    override fun updateAimlessModeStatistics(p0: AimLessModeStat?) {
        Timber.i("更新巡航模式的统计信息")
    }

    override fun showModeCross(p0: AMapModelCross?) {}

    override fun hideModeCross() {}

    override fun onNaviBackClick(): Boolean = false

    override fun onNaviViewShowMode(p0: Int) {}

    override fun onPause() {
        super.onPause()
        map_view?.onPause()
    }

    override fun onDestroyView() {
        // The view is destroyed before the base class teardown runs.
        map_view?.onDestroy()
        super.onDestroyView()
    }

    /**
     * Teardown order: the view is destroyed in onDestroyView, then navigation is stopped and the engine
     * destroyed. The point lists are cleared last, so a re-created fragment starts with empty
     * lists.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Navigation is stopped before the engine is destroyed.
        mAMapNavi?.stopNavi()
        mAMapNavi?.destroy()
        mStartList.clear()
        mEndList.clear()
        mWayPointList.clear()
    }
}
