/*
 * Declares the order calls: area and preparation data, address search and creation, placing,
 * dispatching and cancelling orders, checking a car or a driver, dispatch lists and order details.
 * order and dispatch take a ready JSON string instead of typed arguments, so the caller builds the
 * payload. Each method returns a ModuleCall that wraps a BaseResponse. ProxyTarget ties the
 * interface to OrderModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.AreaBean
import com.vellario.common.beans.CarOwnCarrierBean
import com.vellario.common.beans.DispatchResBean
import com.vellario.common.beans.OrderBean
import com.vellario.common.beans.OrderDetailBean
import com.vellario.common.beans.OrderPrepareBean
import com.vellario.common.beans.OrderResBean
import com.vellario.common.module.impl.OrderModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(OrderModuleImpl::class)
interface IOrderModule : BaseModule {

    fun loadArea(): ModuleCall<BaseResponse<ReturnDataBean<AreaBean>>>

    fun getOrderPrepareData(): ModuleCall<BaseResponse<OrderPrepareBean>>

    /**
     * All five String filters are non-null, so a value has to be passed for each.
     */
    fun listAddress(
        type: Int,
        clientId: String,
        provinceCode: String,
        cityCode: String,
        districtCode: String,
        name: String
    ): ModuleCall<BaseResponse<ReturnDataBean<AddressBean>>>

    /**
     * addAddress takes the same type, clientId and area codes as listAddress, plus address,
     * contact and tel, and returns an AddressBean.
     */
    fun addAddress(
        type: Int,
        clientId: String,
        name: String,
        provinceCode: String,
        cityCode: String,
        districtCode: String,
        address: String,
        contact: String,
        tel: String
    ): ModuleCall<BaseResponse<AddressBean>>

    /**
     * The payload arrives as one JSON string, so its shape is fixed by the caller and the
     * implementation, not by the parameter types here.
     */
    fun order(jsonStr: String): ModuleCall<BaseResponse<OrderResBean>>

    /**
     * checkCar and checkDriver both return a ReturnDataBean of String. checkDriver also needs an
     * orderId, while checkCar does not.
     */
    fun checkCar(camionId: String): ModuleCall<BaseResponse<ReturnDataBean<String>>>

    fun checkDriver(
        driverId: String,
        orderId: String
    ): ModuleCall<BaseResponse<ReturnDataBean<String>>>

    /**
     * 订单-调度
     */
    fun dispatch(jsonStr: String): ModuleCall<BaseResponse<DispatchResBean>>

    fun cancel(orderId: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * The list is filtered by two separate Int statuses, one for the order and one for the
     * waybill. No values for either are defined here.
     */
    fun listDispatch(
        orderStatus: Int,
        wayBillStatus: Int,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<OrderBean>>>

    fun detail(orderId: String): ModuleCall<BaseResponse<OrderDetailBean>>

    /**
     * 订单自有车-获取承运商和车辆
     */
    fun getCarrierByCar(carId: String): ModuleCall<BaseResponse<CarOwnCarrierBean>>
}
