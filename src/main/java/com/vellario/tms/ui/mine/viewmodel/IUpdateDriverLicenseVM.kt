/*
 * Declares uploading one image and submitting it with a begin date and an end date.
 */
package com.vellario.tms.ui.mine.viewmodel

interface IUpdateDriverLicenseVM {
    fun uploadRightImg(path: String)
    fun submit(
        beginDate: String,
        endDate: String,
        rightImg: String
    )
}
