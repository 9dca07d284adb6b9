/*
 * Declares the view-model contract for submitting a complaint's text.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface IComplaintVM {

    /**
     * desc: 提交投诉
     */
    fun submit(content: String)
}
