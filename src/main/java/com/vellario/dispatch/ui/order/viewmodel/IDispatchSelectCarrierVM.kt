/*
 * View model contract for picking a carrier: set up with a car, select a car, validate a driver
 * for an order, and fetch carriers for a car.
 */
package com.vellario.dispatch.ui.order.viewmodel

import com.vellario.common.beans.CarBean

interface IDispatchSelectCarrierVM {
    /**
     * 初始化页面
     */
    fun initContent(car: CarBean?);

    /**
     * 选择车辆选项
     */
    fun checkCar(carId: String);

    /**
     * 选择驾驶员之前的校验
     */
    fun checkDriver(driverId: String, orderId: String);

    /**
     * 获取承运商列表
     */
    fun getCarrier(carId: String)
}
