/*
 * Base fragment that hosts the map view of fragment_map, forwards lifecycle calls to it, and lets
 * subclasses draw a corrected trace with start and end markers. startTraceGrasp stores a
 * TraceOverlay under a line ID, then hands the points to LBSTraceClient. The client reports back
 * through onTraceProcessing, onFinished or onRequestFailed with that ID, and these look up the
 * overlay to add segments, set its status and refresh the distance and time labels. mAMap is only
 * set in initMap, run from initViewAndData, so tracing must come after view setup.
 */
package com.vellario.common.ui.fragment

import android.os.Bundle
import com.amap.api.maps.AMap
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.trace.LBSTraceClient
import com.amap.api.trace.TraceListener
import com.amap.api.trace.TraceLocation
import com.amap.api.trace.TraceOverlay
import com.vellario.common.R
import com.vellario.common.base.BaseFragment
import com.vellario.common.compatible.BaseViewModel
import java.util.ArrayList
import java.util.concurrent.ConcurrentHashMap
import kotlinx.android.synthetic.main.fragment_map.*
import timber.log.Timber

@Suppress("MemberVisibilityCanBePrivate", "MemberVisibilityCanPrivate")
abstract class BaseMapFragment<VM : BaseViewModel> : BaseFragment<VM>(), TraceListener {

    private var mAMap: AMap? = null
    private var mSavedInstanceState: Bundle? = null
    private var mTraceClient: LBSTraceClient? = null
    /**
     * Overlays keyed by the line ID given to the trace client, so callbacks can find their
     * overlay; nothing here removes entries.
     */
    private val mOverlayList = ConcurrentHashMap<Int, TraceOverlay>()
    /**
     * The only line ID ever used, so together with the never-cleared map a fragment instance can
     * draw at most one trace.
     */
    private var mSequenceLineID = 996

    override fun getLayoutId(): Int {
        return R.layout.fragment_map
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept because the map's onCreate runs later, from initViewAndData, and needs this bundle.
        mSavedInstanceState = savedInstanceState
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map?.onSaveInstanceState(outState)
    }

    override fun initViewAndData() {
        initMap()
    }

    override fun onResume() {
        super.onResume()
        map?.onResume()
    }

    private fun initMap() {
        map?.onCreate(mSavedInstanceState)
        mAMap = map?.map
        mAMap?.uiSettings?.isRotateGesturesEnabled = false
        mAMap?.uiSettings?.isZoomControlsEnabled = false
    }

    /**
     * 开始活动轨迹纠偏
     * @param list 需要纠偏的原始轨迹点
     */
    protected fun startTraceGrasp(list: List<TraceLocation>) {
        // A second call is ignored once an overlay exists for this ID, even after that trace has
        // finished or failed.
        if (mOverlayList.containsKey(mSequenceLineID)) {
            Timber.e("已经在绘制路线了")
            return
        }
        // These points only frame the camera; the client receives the original TraceLocation list.
        val bounds = traceLocationToMap(list)
        val mTraceOverlay = TraceOverlay(mAMap)
        this.mOverlayList[mSequenceLineID] = mTraceOverlay
        mTraceOverlay.setProperCamera(bounds)
        // mContext comes from BaseFragment; the client is kept so onDestroy can stop the trace.
        mTraceClient = LBSTraceClient.getInstance(mContext)
        // 坐标类型 1
        mTraceClient?.queryProcessedTrace(
            mSequenceLineID,
            list,
            1,
            this
        )

        // An empty list still sends the query but adds no markers; a single point puts both
        // markers on the same spot.
        val count = list.size
        //添加起终点图标
        if (list.isNotEmpty()) {
            val startPoint = LatLng(list[0].latitude, list[0].longitude)
            var endPoint = startPoint
            if (count > 1) {
                endPoint = LatLng(list[count - 1].latitude, list[count - 1].longitude)
            }
            setFromAndToMarker(startPoint, endPoint)
        }
    }

    /**
     * 绘制起终点
     */
    private fun setFromAndToMarker(startPoint: LatLng, endPoint: LatLng) {
        mAMap?.addMarker(
            MarkerOptions()
                .position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_send))
        )
        mAMap?.addMarker(
            MarkerOptions()
                .position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_car_small))
        )
    }

    /**
     * 把原始轨迹坐标转换为高德sdk可以用的描点
     *
     * @param traceLocationList 轨迹描点
     * @return 返回高德sdk可用描点
     */
    private fun traceLocationToMap(traceLocationList: List<TraceLocation>): List<LatLng> {
        val bounds = ArrayList<LatLng>()
        for (location in traceLocationList) {
            bounds.add(LatLng(location.latitude, location.longitude))
        }
        return bounds
    }

    private fun setDistanceWaitInfo(mTraceOverlay: TraceOverlay?) {
        // Missing values fall back to 0; distance is divided by 1000.0 and wait time by 60.0, so
        // 2500 and 90 show as 2.5 and 1.5.
        val mDistance = mTraceOverlay?.distance ?: 0
        val mWaittime = mTraceOverlay?.waitTime ?: 0
        tv_all_distance?.text =
            getString(R.string.text_all_distance, mDistance / 1000.0
            )
        tv_all_time?.text = getString(R.string.text_all_time, mWaittime / 60.0)
    }

    // 轨迹纠偏请求失败回调
    override fun onRequestFailed(lineID: Int, errorInfo: String?) {
        Timber.e("请求失败: lineID = $lineID, error: $errorInfo")
        // Callbacks for unknown line IDs are ignored.
        if (!mOverlayList.containsKey(lineID)) {
            return
        }
        val mTraceOverlay = mOverlayList[lineID]
        mTraceOverlay?.setTraceStatus(3)
        // The labels are refreshed even on failure, using whatever distance and wait time the
        // overlay already holds.
        setDistanceWaitInfo(mTraceOverlay)
    }

    //轨迹纠偏处理中回调
    override fun onTraceProcessing(lineID: Int, index: Int, segments: MutableList<LatLng>?) {
        Timber.e("绘制中: lineID = $lineID")
        // Null segments are skipped without changing the overlay status.
        if (segments == null || !mOverlayList.containsKey(lineID)) {
            return
        }
        val mTraceOverlay = mOverlayList[lineID]
        mTraceOverlay?.setTraceStatus(1)
        // Segments arrive in pieces and are appended, so the line grows while processing
        // continues.
        mTraceOverlay?.add(segments)
    }

    //行程纠偏完成回调，开始画轨迹
    override fun onFinished(
        lineID: Int,
        linePoints: MutableList<LatLng>?,
        distance: Int,
        watingTime: Int
    ) {
        Timber.e("绘制完成: lineID = $lineID")
        if (!mOverlayList.containsKey(lineID)) {
            return
        }
        val mTraceOverlay = mOverlayList[lineID]
        mTraceOverlay?.setTraceStatus(2)
        // The final figures from the client are stored on the overlay so setDistanceWaitInfo can
        // read them.
        mTraceOverlay?.distance = distance
        mTraceOverlay?.waitTime = watingTime
        setDistanceWaitInfo(mTraceOverlay)
    }

    override fun onPause() {
        super.onPause()
        map?.onPause()
    }

    override fun onDestroyView() {
        // The map is destroyed before super.onDestroyView, while the synthetic view reference can
        // still reach it.
        map?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // mTraceClient stays null unless startTraceGrasp ran, so this only stops a client that was
        // actually created.
        mTraceClient?.stopTrace()
    }
}
