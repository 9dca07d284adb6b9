/*
 * Gets the IDs of waybills in transport and caches them, tells the view whether to start locating,
 * and uploads coordinates tagged with those cached IDs. requestWaybill must succeed with a
 * nonempty list before uploadLocation sends anything, because listWaybill is the only state shared
 * between them. checkAllOrderInTransit is separate: it passes the full in-transit orders straight
 * to TmsLocation. Every request is asynchronous, and its results come back only through callbacks,
 * the view and logging.
 */
package com.vellario.common.service.presenter.impl

import com.vellario.common.beans.Logs
import com.vellario.common.beans.WaybillDto
import com.vellario.common.compatible.BasePresenter
import com.vellario.common.location.TmsLocation
import com.vellario.common.module.IWaybillModule
import com.vellario.common.service.presenter.ILocationPresenter
import com.vellario.common.service.view.ILocationView
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.StringUtil
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject
import timber.log.Timber
import java.util.Collections

class LocationPresenterImpl : BasePresenter<ILocationView>(), ILocationPresenter {

    /**
     * Waybill module obtained from BasePresenter.getModule; every request in this class goes
     * through it.
     */
    private val mModule = getModule(IWaybillModule::class.java)

    /**
     * IDs from the latest successful requestWaybill response, read by uploadLocation. onError does
     * not clear it, so an earlier list survives a failed refresh.
     */
    private val listWaybill = mutableListOf<String>()

    override fun requestWaybill() {
        Timber.tag("定位点上报").d("get waybill id")
        mModule.requestTransporting()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<String>>>() {

                override fun onSuccess(t: BaseResponse<ReturnDataBean<String>>) {
                    // Cleared before the response is read, so IDs from earlier responses never mix
                    // with these; a null data or list leaves it empty.
                    listWaybill.clear()

                    val data = t.data
                    val list = data?.list ?: Collections.emptyList()
                    Timber.tag("定位点上报").d("on waybill id resp, list size is ${list.size}")
                    CrashReport.postCatchedException(Logs("on waybill id resp, list size is ${list.size}"))

                    // A nonempty list fills the cache and tells the view to locate. An empty one
                    // tells it to stop, and uploadLocation would then return early.
                    if (list.isNotEmpty()) {
                        listWaybill.addAll(list)
                        mView?.doLocation(true)
                    } else {
                        Timber.d("暂无运输中运单")
                        mView?.doLocation(false)
                    }
                }

                override fun onError(status: Int, message: String) {
                    Timber.d("请求出错：$message")
                    Timber.tag("定位点上报").d("on waybill id resp error $message")
                    CrashReport.postCatchedException(Logs("on waybill id resp error $message"))
                    // The view is told not to locate, but listWaybill keeps whatever the last
                    // successful response stored.
                    mView?.doLocation(false)
                }

            })
    }

    override fun uploadLocation(lat: Double, lng: Double) {
        // Without cached IDs there is nothing to tag the point with, so the call is logged and
        // dropped.
        if (listWaybill.isEmpty()) {
            Timber.tag("定位点上报").w("no waybill id")
            CrashReport.postCatchedException(Logs("no waybill id"))
            return
        }

        // All cached IDs go into one request as a single string with ';' as separator, so one
        // point is reported for every waybill in transit.
        val waybillIds = StringUtil.combineList(listWaybill, ";")
        Timber.tag("定位点上报").w("upload location $waybillIds $lat $lng")
        CrashReport.postCatchedException(Logs("upload location $waybillIds $lat $lng"))

        mModule.uploadLocation(waybillIds, lat, lng)
            .enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {

                // The outcome is only logged; a failed point is neither retried nor queued.
                override fun onSuccess(t: BaseResponse<JSONObject>) {
                    Timber.d("上传定位成功!")
                }

                override fun onError(status: Int, message: String) {
                    Timber.d("上传定位失败：$message")
                }

            })
    }

    override fun checkAllOrderInTransit() {
        mModule.getAllOrderInTransit().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<WaybillDto>>>() {

            override fun onSuccess(t: BaseResponse<ReturnDataBean<WaybillDto>>) {
                // A null data or list becomes an empty list, so TmsLocation is called on every
                // success, even when nothing is in transit.
                TmsLocation.getInstance().onContinueSendingAfterAppStart(t.data?.list ?: Collections.emptyList())
            }

            // On failure TmsLocation is not called at all; the error is only logged.
            override fun onError(status: Int, message: String) {
                Timber.tag("定位点上报").d("on order in transit resp error $status $message")
                CrashReport.postCatchedException(Logs("on order in transit resp error $status $message"))
            }

        })
    }

}
