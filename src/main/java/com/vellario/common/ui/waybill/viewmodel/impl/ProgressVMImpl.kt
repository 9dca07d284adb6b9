/*
 * Fetches the tracking data for one waybill id through two independent requests. loadMapData gets
 * the GPS track and travel time, and loadData gets the list of progress entries. Track points
 * become TraceLocation objects in mapInfo, and the travel time goes to onLoadTime. The two calls
 * share only id, which must be set first, and they can be made in either order.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.amap.api.trace.TraceLocation
import com.vellario.common.beans.MapBean
import com.vellario.common.beans.TrackMapBean
import com.vellario.common.beans.WaybillProgressBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.common.ui.waybill.viewmodel.IProgressVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil

class ProgressVMImpl : BaseViewModel(), IProgressVM {

    private val mModule = getModule(IWaybillModule::class.java)
    val mapInfo = MutableLiveData<List<TraceLocation>>()
    val progressInfo = MutableLiveData<List<WaybillProgressBean>>()
    val onLoadTime = MutableLiveData<String>()
    var id = ""

    override fun loadMapData() {
        mModule.getTrackMap(id).enqueue(object : ModuleCallback<BaseResponse<TrackMapBean>>() {
            override fun onSuccess(t: BaseResponse<TrackMapBean>) {
                // If data or its point list is missing, the track is treated as empty rather than
                // as an error, so mapInfo is still set, to an empty list.
                disposeMap(t.data?.list ?: mutableListOf())
                // A missing or blank travel time is shown as zero hours zero minutes instead of
                // being left empty.
                onLoadTime.value = if (StringUtil.isBlank(t.data?.travelTime)) {
                    "0时0分"
                } else {
                    t.data?.travelTime
                }
            }

            override fun onError(status: Int, message: String) {
                // A map failure only raises a toast, unlike loadData, which reports its failures
                // through errorValue.
                toastValue.value = message
            }
        })
    }

    override fun loadData() {
        mModule.getTrackInfo(id).enqueue(object :
            ModuleCallback<BaseResponse<ReturnDataBean<WaybillProgressBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<WaybillProgressBean>>) {
                if (t.data?.list != null) {
                    progressInfo.value = t.data!!.list!!
                } else {
                    errorValue.value =
                        LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value =
                    LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    /**
     * 处理地图列表
     * @param list MutableList<MapBean>
     */
    private fun disposeMap(list: List<MapBean>) {
        val locations = mutableListOf<TraceLocation>()
        list.forEach { ite ->
            locations.add(TraceLocation().apply {
                latitude = ite.latitude
                longitude = ite.longitude
                // A point without createTime is stamped with the current time; the date string is
                // parsed with the given pattern into a long timestamp.
                time = DateUtil.string2Long(ite.createTime?:DateUtil.getCurrTime(), "yyyy-MM-dd HH:mm:ss")
            })
        }
        mapInfo.value = locations
    }
}
