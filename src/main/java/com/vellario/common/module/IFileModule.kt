/*
 * Declares the file transfers: uploading one or several pictures, uploading document photos whose
 * results come back as typed beans, and downloading an APK. Unlike the other module interfaces, it
 * extends no BaseModule, has no ProxyTarget and returns nothing. Each result reaches the caller
 * only through the UploadCallback or DownloadCallback passed in, and each callback is typed with
 * the bean expected for that document.
 */
package com.vellario.common.module

import com.vellario.common.beans.DriverLicenseBean
import com.vellario.common.beans.DrivingLicenseMainBean
import com.vellario.common.beans.IDCardBackBean
import com.vellario.common.beans.IDCardMainBean
import com.vellario.common.beans.OCRBean
import com.vellario.common.beans.UploadFileBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.callback.DownloadCallback
import com.qcloud.qclib.callback.UploadCallback

interface IFileModule {

    fun uploadPicture(path: String, callback: UploadCallback<ReturnDataBean<UploadFileBean>>)

    /**
     * uploadPictures uses the same callback type as uploadPicture, so both report a ReturnDataBean
     * of UploadFileBean.
     */
    fun uploadPictures(list: List<String>, callback: UploadCallback<ReturnDataBean<UploadFileBean>>)

    fun uploadDrivingLicenseMain(path: String, callback: UploadCallback<DrivingLicenseMainBean>)

    /**
     * uploadDrivingLicenseSecond, uploadICCard and uploadTransportPermit all report a generic
     * OCRBean, while the main side of the driving license has its own DrivingLicenseMainBean.
     */
    fun uploadDrivingLicenseSecond(path: String, callback: UploadCallback<OCRBean>)

    fun uploadICCard(path: String, callback: UploadCallback<OCRBean>)

    fun uploadTransportPermit(path: String, callback: UploadCallback<OCRBean>)

    fun uploadIDCardMain(path: String, callback: UploadCallback<IDCardMainBean>)

    fun uploadIDCardBack(path: String, callback: UploadCallback<IDCardBackBean>)

    fun downloadApk(fileName: String, apkUrl: String, callback: DownloadCallback)

    fun uploadDriverLicense(path: String, callback: UploadCallback<DriverLicenseBean>)
}
