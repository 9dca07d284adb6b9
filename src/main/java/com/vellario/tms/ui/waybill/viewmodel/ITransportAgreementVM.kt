package com.vellario.tms.ui.waybill.viewmodel

/**
 * Both operations act on the id held by the implementation and take no arguments.
 */
interface ITransportAgreementVM {

    /**
     * desc: 获取协议
     */
    fun getAgreement()

    /**
     * desc: 确认协议
     */
    fun confirm()
}
