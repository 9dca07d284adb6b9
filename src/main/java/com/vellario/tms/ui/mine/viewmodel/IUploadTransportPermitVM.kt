/*
 * Declares uploading a permit image and filling content from an OCR result that may be null.
 */
package com.vellario.tms.ui.mine.viewmodel

import com.vellario.common.beans.OCRResultBean

interface IUploadTransportPermitVM {
    fun uploadPicture(path: String)
    fun initContent(result: OCRResultBean?)
}
