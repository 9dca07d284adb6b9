/*
 * Declares uploading the second image and filling content from an OCR result that may be null.
 */
package com.vellario.tms.ui.mine.viewmodel

import com.vellario.common.beans.OCRResultBean

interface IUploadDrivingLicenseSecondVM {
    fun uploadSecond(path: String)
    fun initContent(result: OCRResultBean?)
}
