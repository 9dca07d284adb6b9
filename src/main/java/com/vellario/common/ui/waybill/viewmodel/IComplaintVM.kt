/*
 * Declares loading the selectable types, uploading local images and submitting a form, all
 * implemented by ComplaintVMImpl.
 */
package com.vellario.common.ui.waybill.viewmodel

interface IComplaintVM {
    fun loadComplaint()

    fun uploadPicture(list: MutableList<String>)

    fun submit(
        parameterId: String,
        content: String,
        images: String
    )
}
