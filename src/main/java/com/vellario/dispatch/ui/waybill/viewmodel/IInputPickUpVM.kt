/*
 * Contract for uploading a mutable list of picture strings in one call.
 */
package com.vellario.dispatch.ui.waybill.viewmodel

/** 拍摄提货单ViewModel */
interface IInputPickUpVM {
    fun uploadPictures(list: MutableList<String>)
}
