/*
 * Builds the vehicle, carrier and driver form for a dispatch and asks the order module to look up
 * and check those choices. initContent publishes five InputBean rows through contentValue, and
 * only the first is filled from the given car. getCarrier loads the carrier tied to a car and
 * pushes both the carrier and its driver list. checkCar and checkDriver each report a server-side
 * check as a LoadResBean on their own LiveData. All network results arrive in enqueue callbacks
 * that set LiveData, so observers see them later than the call returns.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarBean
import com.vellario.common.beans.CarOwnCarrierBean
import com.vellario.common.beans.DriverBean
import com.vellario.common.beans.InputBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IOrderModule
import com.vellario.dispatch.ui.order.viewmodel.IDispatchSelectCarrierVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.StringUtil

class DispatchSelectCarrierVMImpl : BaseViewModel(), IDispatchSelectCarrierVM {

    private val mModule = getModule(IOrderModule::class.java)

    val contentValue = MutableLiveData<List<InputBean>>()

    val carrierInfo = MutableLiveData<CarOwnCarrierBean>()

    val listDriver = MutableLiveData<List<DriverBean>>()

    val checkCarRes = MutableLiveData<LoadResBean>()

    val checkDriverRes = MutableLiveData<LoadResBean>()

    /**
     * Each row's index equals its position in the list, 0 to 4. Only rows 0 and 2 set isRight.
     * Rows 1 and 2 start with an empty value, and rows 3 and 4 leave value unset. With a null car,
     * row 0 gets a null value and a null keyStr.
     */
    override fun initContent(car: CarBean?) {
        val list = mutableListOf<InputBean>()
        var bean = InputBean()
        bean.index = 0
        bean.tag = "车牌号"
        bean.value = car?.plateNo
        bean.keyStr = car?.id
        bean.hint = "请选择车辆"
        bean.isStar = true
        bean.isRight = true
        bean.error = ""
        list.add(bean)

        bean = InputBean()
        bean.index = 1
        bean.tag = "承运人"
        bean.value = ""
        bean.hint = "请选择承运人"
        bean.isStar = true
        list.add(bean)

        bean = InputBean()
        bean.index = 2
        bean.tag = "司机"
        bean.value = ""
        bean.hint = "请选择司机"
        bean.isStar = true
        bean.isRight = true
        list.add(bean)

        bean = InputBean()
        bean.index = 3
        bean.tag = "手机号码"
        bean.hint = "手机号码"
        bean.isStar = true
        list.add(bean)

        bean = InputBean()
        bean.index = 4
        bean.tag = "驾驶证有效期"
        bean.hint = "驾驶证有效期"
        bean.isStar = true
        list.add(bean)

        contentValue.value = list
    }

    override fun getCarrier(carId: String) {
        mModule.getCarrierByCar(carId).enqueue(object : ModuleCallback<BaseResponse<CarOwnCarrierBean>>() {
            override fun onSuccess(t: BaseResponse<CarOwnCarrierBean>) {
                if (t.data != null) {
                    // The !! cannot fail here because data was checked for null just above.
                    carrierInfo.value = t.data!!
                    // A null driverList becomes an empty list, so observers always get a list and
                    // any earlier drivers are cleared.
                    val driverList = t.data?.driverList ?: mutableListOf()
                    listDriver.value = driverList
                } else {
                    toastValue.value = "加载出错了"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }
        })
    }

    override fun checkCar(carId: String) {
        mModule.checkCar(carId).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<String>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<String>>) {
                // isHandle is true on success, and the message joins the returned list entries
                // with line breaks, one per line.
                checkCarRes.value = LoadResBean.builder().isHandle(true)
                        .message(StringUtil.combineList(t.data?.list, "\n"))
                        .build()
            }

            // On failure isHandle is false and the server message is carried, so the observer can
            // tell the two outcomes apart through the same LiveData.
            override fun onError(status: Int, message: String) {
                checkCarRes.value = LoadResBean.builder().isHandle(false)
                        .message(message)
                        .build()
            }
        })
    }

    /**
     * The check takes the order id as well as the driver id, so the same driver can get different
     * results for different orders.
     */
    override fun checkDriver(driverId: String, orderId: String) {
        mModule.checkDriver(driverId, orderId).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<String>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<String>>) {
                checkDriverRes.value = LoadResBean.builder().isHandle(true)
                        .message(StringUtil.combineList(t.data?.list, "\n"))
                        .build()
            }

            override fun onError(status: Int, message: String) {
                checkDriverRes.value = LoadResBean.builder().isHandle(false)
                        .message(message)
                        .build()
            }
        })
    }
}
