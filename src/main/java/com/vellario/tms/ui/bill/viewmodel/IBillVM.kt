/*
 * Contract for the bill screen: tab titles and area loading.
 */
package com.vellario.tms.ui.bill.viewmodel

interface IBillVM {

    /**
     * 加载指示器标题
     */
    fun initIndicator()

    /**
     * 加载区域信息
     */
    fun loadArea()
}
