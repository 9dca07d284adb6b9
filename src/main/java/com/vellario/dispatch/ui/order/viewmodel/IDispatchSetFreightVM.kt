/*
 * Contract for setting up freight calculation method handling.
 */
package com.vellario.dispatch.ui.order.viewmodel

interface IDispatchSetFreightVM {
    /**
     * 初始化计费方法相关的处理
     */
    fun initCalculationMethod();

}
