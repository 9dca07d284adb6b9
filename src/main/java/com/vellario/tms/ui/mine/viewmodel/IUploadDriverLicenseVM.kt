/*
 * Declares two separate uploads, picture and employment, a submit that takes a
 * SubmitDriverLicenseBean, and initContent, which accepts a null result.
 */
package com.vellario.tms.ui.mine.viewmodel

import com.vellario.common.beans.DriverLicenseResultBean
import com.vellario.common.beans.SubmitDriverLicenseBean

interface IUploadDriverLicenseVM {
    fun uploadPicture(path: String)
    fun uploadEmployment(path: String)
    fun submit(bean: SubmitDriverLicenseBean)
    fun initContent(result: DriverLicenseResultBean?)
}
