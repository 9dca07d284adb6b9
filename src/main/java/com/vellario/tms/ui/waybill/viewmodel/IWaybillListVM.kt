package com.vellario.tms.ui.waybill.viewmodel

import com.vellario.common.beans.WaybillBean

/**
 * Waybill list actions; accept and reject take the whole bean, not just its id.
 */
interface IWaybillListVM {

    /**
     * desc: 加载数据
     */
    fun loadData(isPush: Boolean)

    /**
     * desc: 设置到达时间
     */
    fun setArriveTime(id: String, time: String)

    /**
     * desc: 接单
     */
    fun receiveOrder(bean: WaybillBean)

    /**
     * desc: 拒单
     */
    fun refuseOrder(bean: WaybillBean)
}
