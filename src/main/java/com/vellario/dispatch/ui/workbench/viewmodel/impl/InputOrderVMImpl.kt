/*
 * Collects a multi-step order form and submits it, or pre-fills it from an existing order or a
 * task. Each step posts an EventBus event whose payload is an InputOrderBean holding only that
 * step's fields. onMessageEvent merges those fields into one shared inputOrderData and moves
 * orderStep forward. The submit event adds the times, then submit() flattens the merged data into
 * a SubmitOrderBean, sends it as JSON and reports the result through LiveData. Because submit
 * reads whatever earlier events stored, the base and address events must arrive before the submit
 * event.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.ClientTaskBean
import com.vellario.common.beans.InputOrderBean
import com.vellario.common.beans.OrderDetailBean
import com.vellario.common.beans.OrderInfoBean
import com.vellario.common.beans.OrderResBean
import com.vellario.common.beans.ReceiveInfoBean
import com.vellario.common.beans.SubmitOrderBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.common.module.ITaskModule
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.workbench.viewmodel.IInputOrderVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.StringUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class InputOrderVMImpl : BaseViewModel(), IInputOrderVM {
    /**
     * The order module is fetched once from the base class and used for submitting orders and
     * loading order details.
     */
    private val mModule = getModule(IOrderModule::class.java)

    /**
     * Holds 0, 1 or 2 for the base, address and time steps; only the matching events set it.
     */
    val orderStep = MutableLiveData<Int>()
    val clientInfo = MutableLiveData<InputOrderBean>()
    val baseInfo = MutableLiveData<InputOrderBean>()
    val addressInfo = MutableLiveData<InputOrderBean>()
    val clearAddress = MutableLiveData<Boolean>()
    val orderRes = MutableLiveData<OrderResBean>()
    /**
     * Set to true after a failed submit and to false after a successful one.
     */
    val refreshSubmitBtn = MutableLiveData<Boolean>()
    val showLoading = MutableLiveData<Boolean>()

    /**
     * The one accumulator that every event handler and loader writes into. clientInfo publishes
     * this same instance, so observers see later changes to it.
     */
    private val inputOrderData = InputOrderBean()

    //EventBus
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        // Branches are picked by the event's resource id. Types not handled here are passed on to
        // the base class.
        when {
            event.type == R.id.id_input_order_base -> {
                orderStep.value = 0
            }
            event.type == R.id.id_input_order_address -> {
                orderStep.value = 1
                // The cast throws ClassCastException if the payload is not an InputOrderBean. A
                // null payload still moves the step to 1 but copies nothing.
                event.obj?.let {
                    val temp = it as InputOrderBean
                    inputOrderData.clientId = temp.clientId
                    inputOrderData.clientName = temp.clientName
                    inputOrderData.task = temp.task
                    inputOrderData.businessId = temp.businessId
                    inputOrderData.businessName = temp.businessName

                    inputOrderData.goodsTypeOfClient = temp.goodsTypeOfClient
                    inputOrderData.goodsTypeNameOfClient = temp.goodsTypeNameOfClient
                    inputOrderData.goodsNameOfClient = temp.goodsNameOfClient

                    // baseInfo receives the step's own payload, not the merged bean.
                    baseInfo.value = temp
                }
            }
            event.type == R.id.id_input_order_time -> {
                event.obj?.let {
                    val temp = it as InputOrderBean
                    inputOrderData.sendAddress = temp.sendAddress
                    inputOrderData.receiveList = temp.receiveList
                    inputOrderData.mainAddress = temp.mainAddress

                    addressInfo.value = temp
                }
                // This sits outside the let block, so the step becomes 2 even when the payload is
                // null.
                orderStep.value = 2
            }
            event.type == R.id.id_input_order_submit -> {
                // The order is submitted only when a payload is present, and the times are copied
                // before submit() reads them.
                event.obj?.let {
                    val temp = it as InputOrderBean
                    inputOrderData.orderTime = temp.orderTime
                    inputOrderData.pickUpTime = temp.pickUpTime
                    inputOrderData.deliveryTime = temp.deliveryTime
                    inputOrderData.returnTime = temp.returnTime
                    submit()
                }
            }
            event.type == R.id.id_input_order_clear_address -> {
                inputOrderData.sendAddress = null
                inputOrderData.mainAddress = null
                // The receive list is cleared in place, so any other holder of the same list
                // instance also sees it empty.
                inputOrderData.receiveList.clear()
                clearAddress.value = true
            }
            else -> super.onMessageEvent(event)
        }
    }

    /**
     * Null fields become empty strings. Gson leaves null fields out of its output by default, so
     * this keeps every key present in the JSON.
     */
    private fun submit() {
        val bean = SubmitOrderBean()
        bean.clientId = inputOrderData.clientId ?: ""
        bean.clientTaskId = inputOrderData.task?.id ?: ""
        bean.businessType = inputOrderData.businessId ?: ""

        bean.sendClientAddressId = inputOrderData.sendAddress?.id ?: ""

        // These are parallel lists: index i of each one describes receive entry i. For example,
        // two receive entries give two-element lists in the same order.
        val tempIds = ArrayList<String>()
        val tempTypes = ArrayList<String>()
        val tempNames = ArrayList<String>()
        val tempUnits = ArrayList<String>()
        val tempNums = ArrayList<Double>()
        val tempWs = ArrayList<Double>()
        inputOrderData.receiveList.forEach {
            tempIds.add(it.address?.id ?: "")
            tempTypes.add(it.goodsTypeId ?: "")
            tempNames.add(it.goodsName ?: "")
            tempUnits.add(it.goodsUnit ?: "")
            tempNums.add(it.goodsNum)
        }
        bean.receiveClientAddressId = tempIds
        bean.goodsType = tempTypes
        bean.goodsName = tempNames
        bean.goodsUnit = tempUnits
        bean.goodsNum = tempNums
        bean.predictWeight = tempWs
        bean.receiveMainAddress = inputOrderData.mainAddress?.address?.id ?: ""
        bean.orderTime = inputOrderData.orderTime ?: ""
        bean.requireSendTime = inputOrderData.pickUpTime ?: ""
        bean.requireReceiveTime = inputOrderData.deliveryTime ?: ""
        bean.requireReturnTime = inputOrderData.returnTime ?: ""

        val json = Gson().toJson(bean)
        Timber.e("下单内容：$json")

        // Loading is switched on before the request is queued, and both callbacks switch it off.
        showLoading.value = true
        mModule.order(json).enqueue(object : ModuleCallback<BaseResponse<OrderResBean>>() {
            override fun onSuccess(t: BaseResponse<OrderResBean>) {
                showLoading.value = false
                if (t.data != null) {
                    // Builds a goods summary with "name TAB number unit" per entry and a comma
                    // after each. For entries (A, 2.0, kg) and (B, 1.5, box) it gives
                    // "A\t2.0kg,B\t1.5box," before the trim below.
                    val sb = StringBuffer()
                    inputOrderData.receiveList.forEach {
                        sb.append(it.goodsName).append("\t").append(it.goodsNum).append(it.goodsUnit)
                                .append(",")
                    }

                    // Removes the trailing comma. When the receive list is empty the buffer stays
                    // empty and nothing is removed.
                    if (sb.length >= 1) {
                        sb.delete(sb.length - 1, sb.length)
                    }

                    // The response is filled in locally with the cities, client name and goods
                    // summary before it is published.
                    t.data?.beginCity = inputOrderData.sendAddress?.city
                    t.data?.endCity = inputOrderData.mainAddress?.address?.city
                    t.data?.clientName = inputOrderData.clientName
                    t.data?.goods = sb.toString()

                    orderRes.value = t.data!!
                    refreshSubmitBtn.value = false
                } else {
                    refreshSubmitBtn.value = true
                    val res = LoadResBean.builder()
                            .isHandle(false)
                            .message("下单失败")
                            .build()
                    errorValue.value = res
                }
            }

            override fun onError(status: Int, message: String) {
                showLoading.value = false
                refreshSubmitBtn.value = true
                val res = LoadResBean.builder()
                        .isHandle(false)
                        .message(message)
                        .build()
                errorValue.value = res
            }
        })


    }

    /**
     * Requests the order detail and passes it to disposeOrder only when the response contains an
     * order; otherwise it posts a fixed error.
     */
    override fun loadDetail(orderId: String) {
        mModule.detail(orderId)
                .enqueue(object : ModuleCallback<BaseResponse<OrderDetailBean>>() {
                    override fun onSuccess(t: BaseResponse<OrderDetailBean>) {
                        showLoading.value = false
                        if (t.data?.order != null) {
                            disposeOrder(t.data!!.order!!)
                        } else {
                            val res = LoadResBean.builder()
                                    .isHandle(false)
                                    .message("加载出错了")
                                    .build()
                            errorValue.value = res
                        }
                    }

                    override fun onError(status: Int, message: String) {
                        showLoading.value = false

                        val res = LoadResBean.builder()
                                .isHandle(false)
                                .message(message)
                                .build()
                        errorValue.value = res
                    }
                })
    }

    /**
     * Searches the client's task list for the first task whose id matches taskId. If none matches,
     * or the call fails, task keeps its previous value. Both paths publish clientInfo again.
     */
    private fun getTask(clientId: String, taskId: String) {
        getModule(ITaskModule::class.java).listByClient(clientId)
                .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<ClientTaskBean>>>() {
                    override fun onSuccess(t: BaseResponse<ReturnDataBean<ClientTaskBean>>) {
                        if (t.data?.list != null) {
                            for (item in t.data!!.list!!) {
                                if (StringUtil.isEquals(item.id, taskId)) {

                                    inputOrderData.task = item

                                    break
                                }
                            }


                        }

                        clientInfo.value = inputOrderData
                    }

                    override fun onError(status: Int, message: String) {
                        clientInfo.value = inputOrderData
                    }
                })
    }

    /**
     * Copies an existing order into inputOrderData so the form can show it again.
     */
    private fun disposeOrder(info: OrderInfoBean) {

        inputOrderData.clientId = info.clientId
        inputOrderData.clientName = info.clientAbbr

        inputOrderData.businessId = info.businessType
        inputOrderData.businessName = info.businessTypeName

        //发货地址
        val sendAddress = AddressBean()
        sendAddress.id = info.sendClientAddressId
        // The send address gets a fixed display name instead of one taken from the order.
        sendAddress.name = "发货地址"
        sendAddress.allAddress = info.sendAllAddress
        sendAddress.province = info.sendFirst
        sendAddress.city = info.sendFirst
        sendAddress.contact = info.sendName
        sendAddress.tel = info.sendTel
        inputOrderData.sendAddress = sendAddress

        //收货地址
        val list = ArrayList<ReceiveInfoBean>()
        // When items is null, the receive list ends up empty.
        info.items?.forEach {
            val bean = ReceiveInfoBean()

            val receiveAddress = AddressBean()
            receiveAddress.id = it.receiveClientAddressId
            receiveAddress.allAddress = it.receiveAllAddress
            receiveAddress.province = it.receiveProvince
            receiveAddress.city = it.receiveCity
            receiveAddress.contact = it.receiveName
            receiveAddress.tel = it.receiveTel
            bean.address = receiveAddress

            bean.goodsTypeId = it.goodsType
            bean.goodsTypeName = it.goodsTypeName
            bean.goodsName = it.goodsName
            bean.goodsUnit = it.goodsUnit
            bean.goodsNum = it.goodsNum
            // A monitoring point is marked with main = 1. If several items are monitoring points,
            // the last one becomes mainAddress; if none is, mainAddress keeps its earlier value.
            bean.main = if (it.monitoringPoint) 1 else 0
            list.add(bean)


            if (it.monitoringPoint) {
                inputOrderData.mainAddress = bean
            }
        }
        inputOrderData.receiveList = list

        //任务
        if (StringUtil.isNotBlank(info.clientTaskId)) {
            // With a task id, clientInfo is emitted twice: once at the end of this method and
            // again when getTask's callback runs.
            getTask(info.clientId ?: "", info.clientTaskId ?: "")
        } else {
            inputOrderData.task = null
        }

        clientInfo.value = inputOrderData
    }

    /**
     * Seeds the form from a TaskBean by copying its client, business and goods fields into a new
     * ClientTaskBean. fromTask is set to true before publishing.
     */
    override fun initTaskInfo(task: TaskBean) {
        inputOrderData.clientId = task.clientId
        inputOrderData.clientName = task.clientName

        //任务
        val tempTask = ClientTaskBean()
        tempTask.id = task.id
        tempTask.name = task.name

        tempTask.businessType = task.businessType
        tempTask.businessTypeName = task.businessTypeName

        tempTask.goodsType = task.goodsType
        tempTask.goodsTypeName = task.goodsTypeName

        tempTask.goodsName = task.goodsName
        tempTask.goodsUnit = task.goodsUnit

        inputOrderData.task = tempTask
        inputOrderData.businessId = task.businessType
        inputOrderData.businessName = task.businessTypeName

        inputOrderData.fromTask = true
        clientInfo.value = inputOrderData
    }
}
