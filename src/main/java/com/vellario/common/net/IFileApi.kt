/*
 * Declares Retrofit file calls: one GET that downloads an APK from a full URL, and multipart POSTs
 * that upload images. The uploads either get identity cards, licences and permits recognised or
 * just store the file. Unlike the other API interfaces, these return a Retrofit Call instead of an
 * Observable, so the caller runs execute or enqueue itself. A Call can run only once unless it is
 * cloned.
 */
package com.vellario.common.net

import com.vellario.common.beans.DriverLicenseBean
import com.vellario.common.beans.DrivingLicenseMainBean
import com.vellario.common.beans.IDCardBackBean
import com.vellario.common.beans.IDCardMainBean
import com.vellario.common.beans.OCRBean
import com.vellario.common.beans.UploadFileBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import java.util.HashMap

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Url

/**
 * In each multipart method, every PartMap entry becomes one form part named by its key, and
 * Retrofit rejects a null key or value. downloadApk has no Streaming annotation, so Retrofit reads
 * the whole APK into memory before handing over the ResponseBody, which the caller must close. An
 * absolute url replaces the base URL, while a relative one is resolved against it.
 */
interface IFileApi {

    /**
     * 下载apk
     */
    @GET
    fun downloadApk(
        @Url
        url: String
    ): Call<ResponseBody>

    /**
     * 识别身份证正面
     */
    @Multipart
    @POST("app/upload/cardFont")
    fun uploadIDCardMain(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<IDCardMainBean>>

    /**
     * 识别身份证反面
     */
    @Multipart
    @POST("app/upload/cardBack")
    fun uploadIDCardBack(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<IDCardBackBean>>

    /**
     * 识别运输证
     */
    @Multipart
    @POST("app/upload/operationLicense")
    fun uploadTransportPermit(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<OCRBean>>

    /**
     * 识别驾驶证正页
     */
    @Multipart
    @POST("app/upload/driverCard")
    fun uploadDriverLicense(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<DriverLicenseBean>>

    /**
     * 识别道路运输证
     */
    @Multipart
    @POST("app/upload/vehicleLicense")
    fun uploadDrivingLicenseMain(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<DrivingLicenseMainBean>>

    /**
     * 识别道路运输证 副本
     */
    @Multipart
    @POST("app/upload/vehicleLicenseB")
    fun uploadDrivingLicenseSecond(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<OCRBean>>

    /**
     * 识别IC卡
     */
    @Multipart
    @POST("app/upload/carImg")
    fun uploadICCard(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<OCRBean>>

    //上传文件
    @Multipart
    @POST("app/file/add")
    fun uploadPicture(
        @PartMap partMap: HashMap<String, RequestBody>
    ): Call<BaseResponse<ReturnDataBean<UploadFileBean>>>
}
