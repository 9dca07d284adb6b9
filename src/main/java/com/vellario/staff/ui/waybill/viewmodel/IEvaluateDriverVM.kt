/*
 * Declares submitting a driver rating as three scores plus text.
 */
package com.vellario.staff.ui.waybill.viewmodel

interface IEvaluateDriverVM {
    /**
     * 提交评价
     */
    fun submit(inTime: Int, goodsFull: Int, service: Int, content: String)
}
