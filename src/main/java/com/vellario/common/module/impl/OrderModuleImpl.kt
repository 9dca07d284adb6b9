/*
 * Builds parameter maps for order, address, carrier and dispatch requests and hands each one to
 * the matching IOrderApi method, returning that method's Observable without subscribing to it or
 * changing it. Each call creates a fresh HashMap, puts its arguments under fixed keys and makes a
 * single mApi call. The only state shared between calls is mApi. Optional filters are left out of
 * the map instead of being sent as a sentinel value. Whole orders and dispatches are passed as
 * already-serialised strings, so this class never builds or checks their JSON.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.AddressBean
import com.vellario.common.beans.AreaBean
import com.vellario.common.beans.CarOwnCarrierBean
import com.vellario.common.beans.DispatchResBean
import com.vellario.common.beans.OrderBean
import com.vellario.common.beans.OrderDetailBean
import com.vellario.common.beans.OrderPrepareBean
import com.vellario.common.beans.OrderResBean
import com.vellario.common.net.IOrderApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest
import io.reactivex.Observable
import org.json.JSONObject

class OrderModuleImpl : BaseModuleImpl() {

    /**
     * Created once per instance from the FrameRequest singleton, and every method in the class
     * sends its request through it.
     */
    private val mApi = FrameRequest.getInstance().createRequest(IOrderApi::class.java)

    //获取订单列表
    fun listDispatch(
        orderStatus: Int,
        wayBillStatus: Int,
        pageNo: Int,
        pageSize: Int
    ): Observable<BaseResponse<ReturnDataBean<OrderBean>>> {
        val map = hashMapOf<String, Any?>()
        // orderStatus has no sentinel check, so a value of -1 is sent as it is.
        map["orderStatus"] = orderStatus
        // A wayBillStatus of -1 means no filter, so the key is left out. For example,
        // listDispatch(1, -1, 1, 20) sends only orderStatus, pageNo and pageSize, while
        // listDispatch(1, 2, 1, 20) also sends wayBillStatus=2.
        if (wayBillStatus != -1) {
            map["wayBillStatus"] = wayBillStatus
        }
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listDispatch(map)
    }

    //获取订单详情
    fun detail(orderId: String): Observable<BaseResponse<OrderDetailBean>> {
        val map = hashMapOf<String, Any?>()
        map["orderId"] = orderId
        return mApi.detail(map)
    }

    //取消订单接口
    fun cancel(orderId: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        map["orderId"] = orderId
        return mApi.cancel(map)
    }

    //获取发单备货数据
    fun getOrderPrepareData(): Observable<BaseResponse<OrderPrepareBean>> {
        // An empty map is still passed because the API method takes a parameter map even when
        // there is nothing to send.
        val map = hashMapOf<String, Any?>()
        return mApi.getOrderPrepareData(map)
    }

    //加载省市区数据
    fun loadArea(): Observable<BaseResponse<ReturnDataBean<AreaBean>>> {
        val map = hashMapOf<String, Any?>()
        return mApi.loadArea(map)
    }

    //查询地址列表
    fun listAddress(
        type: Int,
        clientId: String,
        provinceCode: String,
        cityCode: String,
        districtCode: String,
        name: String
    ): Observable<BaseResponse<ReturnDataBean<AddressBean>>> {
        // All six filters are put in without checks, so empty strings are sent as empty values,
        // unlike the -1 handling in listDispatch.
        val map = hashMapOf<String, Any?>()
        map["type"] = type
        map["clientId"] = clientId
        map["provinceCode"] = provinceCode
        map["cityCode"] = cityCode
        map["districtCode"] = districtCode
        map["name"] = name
        return mApi.listAddress(map)
    }

    //新增地址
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
    ): Observable<BaseResponse<AddressBean>> {
        // Every address field is sent even when blank, and no validation happens here.
        val map = hashMapOf<String, Any?>()
        map["type"] = type
        map["clientId"] = clientId
        map["name"] = name
        map["provinceCode"] = provinceCode
        map["cityCode"] = cityCode
        map["districtCode"] = districtCode
        map["address"] = address
        map["contact"] = contact
        map["tel"] = tel
        return mApi.addAddress(map)
    }

    //货主发布订单
    fun order(jsonStr: String): Observable<BaseResponse<OrderResBean>> {
        // The whole order arrives as one pre-built string under jsonStr, and its content is not
        // inspected.
        val map = hashMapOf<String, Any?>()
        map["jsonStr"] = jsonStr
        return mApi.order(map)
    }

    //获取车主车辆拥有承运人
    fun getCarrierByCar(carId: String): Observable<BaseResponse<CarOwnCarrierBean>> {
        val map = hashMapOf<String, Any?>()
        // The parameter is called carId, but it is sent under the key camionId, the same key
        // checkCar uses.
        map["camionId"] = carId
        return mApi.getCarrierByCar(map)
    }

    //一货一车验证车辆接口
    fun checkCar(camionId: String): Observable<BaseResponse<ReturnDataBean<String>>> {
        val map = hashMapOf<String, Any?>()
        map["camionId"] = camionId
        return mApi.checkCar(map)
    }

    //一货一车验证司机和订单一致性接口
    fun checkDriver(driverId: String, orderId: String): Observable<BaseResponse<ReturnDataBean<String>>> {
        val map = hashMapOf<String, Any?>()
        // Both ids go in one request, so the driver and the order are checked together rather than
        // in separate calls.
        map["driverId"] = driverId
        map["orderId"] = orderId
        return mApi.checkDriver(map)
    }

    //车主
    //车辆消化订单接口
    fun dispatch(jsonStr: String): Observable<BaseResponse<DispatchResBean>> {
        // Follows the same single jsonStr pattern as order, but calls the dispatch endpoint and
        // returns a DispatchResBean.
        val map = hashMapOf<String, Any?>()
        map["jsonStr"] = jsonStr
        return mApi.dispatch(map)
    }
}
