/*
 * Fetches one order's detail through IOrderModule, using the id in orderId, and turns it into
 * LiveData for a detail screen. A successful response carrying an order fills three outputs: the
 * raw order in orderInfo, then two ordered tag/value lists in baseInfo and carrierInfo. Every
 * outcome sets showLoading to false. A missing order or a module error instead posts a handled
 * LoadResBean to errorValue. Optional blank fields are shown as "--" rather than left empty.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.OrderDetailBean
import com.vellario.common.beans.OrderInfoBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.order.viewmodel.IDetailVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil

class DetailVMImpl : BaseViewModel(), IDetailVM {

    private val mModule = getModule(IOrderModule::class.java)

    /**
     * Within this class it is only ever set to false, once per response or error.
     */
    val showLoading = MutableLiveData<Boolean>()

    val orderInfo = MutableLiveData<OrderInfoBean>()

    val baseInfo = MutableLiveData<List<TagValueBean>>()
    val carrierInfo = MutableLiveData<List<TagValueBean>>()

    /**
     * Must be set before loadData is called; it is passed to the module exactly as set, including
     * when it is still empty.
     */
    var orderId: String = ""

    override fun loadData() {
        mModule.detail(orderId).enqueue(object : ModuleCallback<BaseResponse<OrderDetailBean>>() {
            override fun onSuccess(t: BaseResponse<OrderDetailBean>) {
                showLoading.value = false
                // The order goes into orderInfo before the lists are built, so orderInfo observers
                // are notified before baseInfo and carrierInfo change.
                if (t?.data?.order != null) {
                    orderInfo.value = t?.data?.order!!
                    dispatchBaseInfo(t?.data?.order!!)
                    dispatchCarrierInfo(t?.data?.order!!)
                } else {
                    // A response with no order counts as a failure and posts a fixed generic error
                    // message.
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                showLoading.value = false
                // The module's own error message is passed through unchanged and marked as
                // handled.
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    /**
     * Always produces exactly eight rows in a fixed order. Order number, client and business type
     * have no "--" fallback, so a blank value in those fields shows as it is.
     */
    private fun dispatchBaseInfo(order: OrderInfoBean) {
        var list = ArrayList<TagValueBean>()
        //订单编号
        var orderNoBean = TagValueBean()
        orderNoBean.tag = "订单编号"
        orderNoBean.value = order.orderNo
        list.add(orderNoBean)
        //客户名称
        var clientBeen = TagValueBean()
        clientBeen.tag = "客户"
        clientBeen.value = order.clientName
        list.add(clientBeen)

        //关联任务
        var taskNameBean = TagValueBean()
        taskNameBean.tag = "关联任务"
        taskNameBean.value = if (StringUtil.isNotBlank(order.clientTaskName)) order.clientTaskName else "--"
        list.add(taskNameBean)

        //业务类型
        var businessTypeBean = TagValueBean()
        businessTypeBean.tag = "业务类型"
        businessTypeBean.value = order.businessTypeName
        list.add(businessTypeBean)

        //提货时间要求
        var sendTimeBean = TagValueBean()
        sendTimeBean.tag = "提货时间要求"
        sendTimeBean.value = if (StringUtil.isNotBlank(order.requireSendTime)) order.requireSendTime else "--"
        list.add(sendTimeBean)

        //签收时间要求
        var receiveTimeBean = TagValueBean()
        receiveTimeBean.tag = "签收时间要求"
        receiveTimeBean.value = if (StringUtil.isNotBlank(order.requireReceiveTime)) order.requireReceiveTime else "--"
        list.add(receiveTimeBean)

        //调度时间
        var dispatchTimeBean = TagValueBean()
        dispatchTimeBean.tag = "调度时间"
        dispatchTimeBean.value = if (StringUtil.isNotBlank(order.orderWaybillDate)) order.orderWaybillDate else "--"
        list.add(dispatchTimeBean)

        //完成时间/取消时间
        if (StringUtil.isNotBlank(order.cancelTime)) {
            var cancelTimeBean = TagValueBean()
            cancelTimeBean.tag = "取消时间"
            cancelTimeBean.value = order.cancelTime
            list.add(cancelTimeBean)
        } else {
            var finishTimeBean = TagValueBean()
            finishTimeBean.tag = "完成时间"
            finishTimeBean.value = if (StringUtil.isNotBlank(order.finishTime)) order.finishTime else "--"
            list.add(finishTimeBean)
        }


        // Posts one whole new list, so observers always get the complete set of rows at once.
        baseInfo.value = list
    }

    /**
     * Always produces four rows: waybill number, carrier, plate number and driver, each falling
     * back to "--" when blank.
     */
    private fun dispatchCarrierInfo(order: OrderInfoBean) {
        var list = ArrayList<TagValueBean>()
        //运单编号
        var waybillNoBean = TagValueBean()
        waybillNoBean.tag = "运单编号"
        waybillNoBean.value = if (StringUtil.isNotBlank(order.orderWaybillNo)) order.orderWaybillNo else "--"
        // Only the waybill row gets the right-hand arrow icon, and it keeps the icon even when its
        // value is "--".
        waybillNoBean.isRightIcon = true
        waybillNoBean.rightIcon = R.mipmap.icon_right_in
        list.add(waybillNoBean)

        //承运人
        var carrierBean = TagValueBean()
        carrierBean.tag = "承运人"
        carrierBean.value = if (StringUtil.isNotBlank(order.carrierName)) order.carrierName else "--"
        list.add(carrierBean)

        //车牌号
        var carBean = TagValueBean()
        carBean.tag = "车牌号"
        carBean.value = if (StringUtil.isNotBlank(order.camionPlateNo)) order.camionPlateNo else "--"
        list.add(carBean)

        //司机
        var driverBean = TagValueBean()
        driverBean.tag = "司机"
        driverBean.value = if (StringUtil.isNotBlank(order.driverName)) order.driverName else "--"
        list.add(driverBean)

        // Posted after baseInfo, because loadData calls this method second.
        carrierInfo.value = list
    }
}
