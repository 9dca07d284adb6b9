/*
 * Drives the dispatch flow for one order. loadDetail fetches the order, event-bus messages move
 * between steps and collect input, and submit sends the assembled request. Two private beans carry
 * state across steps: inputData gathers what goes into the SubmitDispatchBean, and
 * dispatchSuccessBean gathers what the result screen shows. The steps depend on order: loadDetail
 * fills orderId and items, the set-price event fills carrier, car and driver, and the submit event
 * fills pricing and then calls submit. Any id a skipped step leaves null is sent as an empty
 * string.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.vellario.common.beans.DispatchResBean
import com.vellario.common.beans.OrderDetailBean
import com.vellario.common.beans.OrderInfoBean
import com.vellario.common.beans.SubmitDispatchBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.dispatch.R
import com.vellario.dispatch.beans.DispatchSuccessBean
import com.vellario.dispatch.beans.InputDispatchBean
import com.vellario.dispatch.ui.order.viewmodel.IDispatchVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.StringUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class DispatchVMImpl : BaseViewModel(), IDispatchVM {

    private val mModule = getModule(IOrderModule::class.java)

    /**
     * Set to 0 by the select event and to 1 by the set-price event.
     */
    val dispatchStep = MutableLiveData<Int>()

    val showLoading = MutableLiveData<Boolean>()

    val loadingDialog = MutableLiveData<Boolean>()

    val orderInfo = MutableLiveData<OrderInfoBean>()

    val receiveData = MutableLiveData<InputDispatchBean>()

    val dispatchRes = MutableLiveData<DispatchSuccessBean>()


    /**
     * A single instance is mutated in place, and receiveData publishes this same reference, so an
     * observer holding it sees later changes.
     */
    private val inputData = InputDispatchBean()

    private var dispatchSuccessBean = DispatchSuccessBean()

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, which is required for the direct
     * .value assignments below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_dispatch_select_man -> {
                dispatchStep.value = 0
            }
            R.id.id_dispatch_set_price -> {
                dispatchStep.value = 1
                // With a null obj the step still becomes 1, and receiveData republishes the
                // previous values.
                if (event.obj != null) {
                    // The cast throws if obj is any other type.
                    val commitBean = event.obj as InputDispatchBean
                    inputData.carrierId = commitBean.carrierId
                    inputData.carId = commitBean.carId
                    inputData.driverId = commitBean.driverId

                    dispatchSuccessBean.carrierId = commitBean.carrierId
                    dispatchSuccessBean.carrierName = commitBean.carrierName
                    dispatchSuccessBean.carId = commitBean.carId
                    dispatchSuccessBean.carNum = commitBean.carNum
                    dispatchSuccessBean.driverId = commitBean.driverId
                    dispatchSuccessBean.driverName = commitBean.driverName
                }
                receiveData.value = inputData
            }
            R.id.id_dispatch_submit -> {
                // A submit event without obj sends no request.
                if (event.obj != null) {
                    val commitBean = event.obj as InputDispatchBean
                    inputData.carrierPaymentMethod = commitBean.carrierPaymentMethod
                    inputData.carrierTotalPrice = commitBean.carrierTotalPrice
                    inputData.orderItemIds = commitBean.orderItemIds
                    inputData.carrierPrices = commitBean.carrierPrices
                    inputData.carrierTotalPrices = commitBean.carrierTotalPrices
                    submit()
                }
            }
            else -> super.onMessageEvent(event)
        }
    }

    override fun loadDetail(orderId: String) {
        mModule.detail(orderId).enqueue(object : ModuleCallback<BaseResponse<OrderDetailBean>>() {

            override fun onSuccess(t: BaseResponse<OrderDetailBean>) {
                // The loading indicator is cleared on success and on error alike.
                showLoading.value = false
                if (t.data?.order != null) {
                    orderInfo.value = t.data!!.order!!
                    // orderInfo is already published by this point, but the order only counts as
                    // dispatchable when items is non-null and non-empty. Otherwise an error is
                    // raised instead.
                    if ((t.data?.order?.items != null) && (t.data!!.order!!.items!!.isNotEmpty())) {
                        inputData.orderId = orderId
                        inputData.items = t.data?.order?.items

                        dispatchSuccessBean.orderId = orderId
                        dispatchSuccessBean.orderNo = t.data?.order?.orderNo
                        // Goods names are joined with commas to form the content summary.
                        dispatchSuccessBean.orderContent = StringUtil.combineList(t.data?.order?.goodsList, ",")
                        dispatchSuccessBean.sendAddress = t.data?.order?.sendFirst
                        dispatchSuccessBean.receiveAddress = t.data?.order?.reciveFirst
                    } else {
                        errorValue.value = LoadResBean.builder().isHandle(true).message("暂无可调度的订单").build()
                    }
                } else {
                    // Both error cases and the network error use isHandle true with their own
                    // message.
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                showLoading.value = false
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    /**
     * Built entirely from inputData. Nullable ids default to an empty string, while the pricing
     * fields pass through as they are.
     */
    private fun submit() {
        val orderBean = SubmitDispatchBean()
        orderBean.orderId = inputData.orderId ?: ""
        orderBean.carrierId = inputData.carrierId ?: ""
        // The car id is sent in the camionId field.
        orderBean.camionId = inputData.carId ?: ""
        orderBean.driverId = inputData.driverId ?: ""
        orderBean.carrierPaymentMethod = inputData.carrierPaymentMethod
        orderBean.carrierTotalPrice = inputData.carrierTotalPrice
        orderBean.orderItemIds = inputData.orderItemIds
        orderBean.carrierPrices = inputData.carrierPrices
        orderBean.carrierTotalPrices = inputData.carrierTotalPrices
        // The dispatch call receives this JSON string, not the bean itself.
        val commitContent = Gson().toJson(orderBean)
        // Logs the full request payload at error level.
        Timber.e("调度内容：$commitContent")
        // The dialog is shown before the request and hidden in both callbacks.
        loadingDialog.value = true
        mModule.dispatch(commitContent).enqueue(object : ModuleCallback<BaseResponse<DispatchResBean>>() {
            override fun onSuccess(t: BaseResponse<DispatchResBean>) {
                loadingDialog.value = false
                dispatchSuccessBean.isSuccess = true
                // A missing waybillId becomes an empty string.
                dispatchSuccessBean.waybillId = t.data?.waybillId ?: ""
                dispatchRes.value = dispatchSuccessBean
            }

            // Failure republishes the same bean with isSuccess false and the server message, so
            // observers must check isSuccess and not rely on the emission alone.
            override fun onError(status: Int, message: String) {
                loadingDialog.value = false
                dispatchSuccessBean.isSuccess = false
                dispatchSuccessBean.message = message
                dispatchRes.value = dispatchSuccessBean
            }
        })
    }
}
