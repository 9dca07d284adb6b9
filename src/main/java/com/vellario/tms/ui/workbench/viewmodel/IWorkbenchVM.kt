/*
 * Contract for fetching banner slides, loading workbench data and setting an arrival time.
 */
package com.vellario.tms.ui.workbench.viewmodel

interface IWorkbenchVM {
    /**
     * 首页幻灯片数据
     */
    fun getBanner()

    /**
     * 工作台数据
     */
    fun loadData()

    /**
     * 承运方设置到达时间
     */
    fun setArriveTime(id: String, time: String)
}
