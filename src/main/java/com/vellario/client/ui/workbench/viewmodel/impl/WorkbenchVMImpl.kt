/*
 * Loads banner and waybill statistics data through module calls and publishes the results to
 * LiveData for the workbench screen. getBanner emits a banner list on every outcome, empty on
 * error or missing data. loadData requests statistics for beginTime and endTime and stores the
 * bean. It then turns the bean's two pie lists into chart entries with disposeGoods and
 * disposeSendPoint, and sends failures to errorValue instead. An EventBus subscriber sets
 * refreshUnread when a new-message event arrives.
 */
package com.vellario.client.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.R
import com.vellario.client.ui.workbench.viewmodel.IWorkbenchVM
import com.vellario.client.widgets.customview.PieChartView
import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.StatisticsPieBean
import com.vellario.common.beans.WaybillStatisticsBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.IWaybillModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WorkbenchVMImpl : BaseViewModel(), IWorkbenchVM {

    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)

    val bannerRes = MutableLiveData<List<BannerBean>>()
    val refreshUnread = MutableLiveData<Boolean>()

    val statisticsInfo = MutableLiveData<WaybillStatisticsBean>()
    val listGoods = MutableLiveData<List<PieChartView.PieEntry>>()
    val listSendPoint = MutableLiveData<List<PieChartView.PieEntry>>()

    /**
     * These are color resource ids, not resolved colors, and PieChartView resolves them at draw
     * time. Entry n takes colors[n] for the first 11 entries, and every later entry reuses
     * colors[6], so index 2 gets colors[2] and index 13 gets colors[6].
     */
    private val colors = arrayListOf<Int>(
        R.color.colorPie1,
        R.color.colorPie2,
        R.color.colorPie3,
        R.color.colorPie4,
        R.color.colorPie5,
        R.color.colorPie6,
        R.color.colorPie7,
        R.color.colorPie8,
        R.color.colorPie9,
        R.color.colorPie10,
        R.color.colorPie11
    )

    /**
     * Both bounds are sent unchanged to getStatistics and read when loadData is called, so set
     * them before calling it.
     */
    var beginTime: String = ""
    var endTime: String = ""



    /**
     * This runs on the main thread, so assigning refreshUnread.value directly is allowed, and
     * every event id other than the new-message one falls through to the base handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        if (event.type == R.id.id_receive_new_message) {
            refreshUnread.value = true
        } else {
            super.onMessageEvent(event)
        }
    }

    override fun getBanner(){
        val module = getModule(ICommonModule::class.java)
        module.getBanner().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<BannerBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<BannerBean>>) {
                // A response without data or without a list still yields an empty list, so
                // observers receive a value on every outcome.
                bannerRes.value = t.data?.list ?: arrayListOf()
            }

            override fun onError(status: Int, message: String) {
                bannerRes.value = arrayListOf()
            }
        })
    }

    override fun loadData() {
        mModule.getStatistics(beginTime, endTime).enqueue(object : ModuleCallback<BaseResponse<WaybillStatisticsBean>>(){
            override fun onSuccess(t: BaseResponse<WaybillStatisticsBean>) {
                // The pie lists are built only when data is present, and a successful response
                // with null data is reported through errorValue with a fixed message.
                if(t.data != null){
                    statisticsInfo.value = t.data!!
                    disposeGoods(t.data?.goodsTypeAndOrder)
                    disposeSendPoint(t.data?.addressAndOrder)
                }else{
                    errorValue.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder()
                    .isHandle(true)
                    .message(message).build()
            }
        })
    }

    /**
     * Sums all values, then maps each bean in order to a PieEntry with its value, color id, name
     * and getPercent(total). For values 3 and 1 the total is 4, and both entries get
     * getPercent(4). A null list still publishes an empty list.
     */
    private fun disposeGoods(infos: List<StatisticsPieBean>?) {
        var list: ArrayList<PieChartView.PieEntry> = ArrayList()
        if(infos != null){
            var total: Float = 0.0f
            for(info in infos){
                total += info.value
            }
            // A zero or negative sum is replaced by 1, so getPercent is never handed a total of
            // zero.
            if(total <= 0){
                total = 1.0f
            }
            for((index, bean) in infos.withIndex()){
                var color: Int = colors[6]
                if (index < 11) {
                    color = colors[index]
                }
                list.add(
                    PieChartView.PieEntry(
                        bean.value,
                        color,
                        bean.name,
                        bean.getPercent(total)
                    )
                )
            }
        }
        listGoods.value = list
    }

    /**
     * Follows the same steps as disposeGoods on the address list and publishes the result to
     * listSendPoint.
     */
    private fun disposeSendPoint(infos: List<StatisticsPieBean>?) {
        var list: ArrayList<PieChartView.PieEntry> = java.util.ArrayList()
        if(infos != null){

            var total: Float = 0.0f
            for(info in infos){
                total += info.value
            }
            if(total <= 0){
                total = 1.0f
            }
            for((index, bean) in infos.withIndex()){
                var color: Int = colors[6]
                if (index < 11) {
                    color = colors[index]
                }
                list.add(
                    PieChartView.PieEntry(
                        bean.value,
                        color,
                        bean.name,
                        bean.getPercent(total)
                    )
                )
            }
        }
        listSendPoint.value = list
    }
}
