/*
 * Declares a contract for submitting three integer scores with written content.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface IEvaluateConsignorVM {

    /**
     * desc: 提交评价
     */
    fun submit(loading: Int, compliance: Int, settlement: Int, content: String)
}
