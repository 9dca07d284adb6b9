/*
 * Contract for sending a waybill's sign-off ratings and written comment.
 */
package com.vellario.receive.ui.waybill.viewmodel

interface ISignWaybillVM {

    /**
     * 提交
     */
    fun submit(timely: Int, integrity: Int, quality: Int, content: String)
}
