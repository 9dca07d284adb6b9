/*
 * Declares uploading the main image, loading car types and emission standards, and an initContent
 * that takes a nullable result.
 */
package com.vellario.tms.ui.mine.viewmodel

import com.vellario.common.beans.DrivingLicenseMainResultBean

interface IUploadDrivingLicenseMainVM {
    fun uploadMain(path: String)
    fun loadCarType()
    fun loadEmissionStandard()
    fun initContent(result: DrivingLicenseMainResultBean?)
}
