/*
 * Declares one no-argument loadDeliveryNote call; DeliveryNoteVMImpl implements it with a detail
 * request.
 */
package com.vellario.common.ui.waybill.viewmodel

interface IDeliveryNoteVM {
    fun loadDeliveryNote()
}
