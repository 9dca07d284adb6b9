/*
 * Wraps the vehicle endpoints of ICarApi. Each method packs its arguments into a HashMap and
 * returns the API's Observable unchanged. bindCar is the one method that does real work before
 * sending: it serializes up to four licence or permit beans to JSON strings with Gson and logs
 * them. The other methods copy scalar strings and paging numbers into the map under fixed keys.
 * The shared mApi proxy is the only state, so the methods can be called in any order.
 */
package com.vellario.common.module.impl

import com.google.gson.Gson
import com.vellario.common.beans.CarBean
import com.vellario.common.beans.CarInsuranceBean
import com.vellario.common.beans.CarLengthBean
import com.vellario.common.beans.SubmitDrivingLicenseBean
import com.vellario.common.beans.SubmitICCardBean
import com.vellario.common.beans.SubmitTransportPermitBean
import com.vellario.common.beans.UpdateCarInfoBean
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.net.ICarApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import timber.log.Timber

class CarModuleImpl : BaseModuleImpl() {

    /**
     * One ICarApi proxy per module instance, created through FrameRequest and used by every
     * request method here.
     */
    private val mApi =
        FrameRequest.instance.createRequest(ICarApi::class.java)

    fun list(): Observable<BaseResponse<ReturnDataBean<CarBean>>> {

        // No criteria are accepted, so the request goes out with an empty parameter map.
        val map = HashMap<String, Any?>()

        return mApi.list(map)
    }

    fun bindCar(
        car: SubmitDrivingLicenseBean,
        gua: SubmitDrivingLicenseBean?,
        transportPermit: SubmitTransportPermitBean?,
        icCard: SubmitICCardBean?
    ): Observable<BaseResponse<JSONObject>> {

        // car is required and always serialized. gua, transportPermit and icCard are optional. A
        // null optional becomes "" rather than an omitted key, so the map always holds all four
        // keys; for example, with gua null the server receives gua = "". Each branch creates a
        // fresh Gson instance for its serialization.
        val paramCar = Gson().toJson(car)
        val paramGua = if (gua != null) {
            Gson().toJson(gua)
        } else {
            ""
        }
        val paramCertificate = if (transportPermit != null) {
            Gson().toJson(transportPermit)
        } else {
            ""
        }
        val paramIc = if (icCard != null) {
            Gson().toJson(icCard)
        } else {
            ""
        }
        // The full JSON of each part, including empty ones, is written through Timber at error
        // priority before the request is built.
        Timber.e("car ==> $paramCar")
        Timber.e("gua ==> $paramGua")
        Timber.e("certificate ==> $paramCertificate")
        Timber.e("ic ==> $paramIc")

        val map = HashMap<String, Any?>()
        map["car"] = paramCar
        map["gua"] = paramGua
        map["certificate"] = paramCertificate
        map["ic"] = paramIc

        return mApi.bindCar(map)
    }

    fun unBind(
        camionId: String
    ): Observable<BaseResponse<JSONObject>> {

        val map = HashMap<String, Any?>()
        map["camionId"] = camionId

        return mApi.unBind(map)
    }

    fun listDispatch(
        searchStr: String, pageNo: Int, pageSize: Int
    ): Observable<BaseResponse<ReturnDataBean<CarBean>>> {

        val map = HashMap<String, Any?>()
        map["searchStr"] = searchStr
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize

        return mApi.listDispatch(map)
    }

    /**
     * 接单时选车
     */
    fun getCarByDispatch(
        orderId: String, like: String, pageNo: Int, pageSize: Int
    ): Observable<BaseResponse<ReturnDataBean<CarBean>>> {

        // orderId, like and the paging values are forwarded as given. Any matching on like is left
        // to the server.
        val map = HashMap<String, Any?>()
        map["orderId"] = orderId
        map["like"] = like
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize

        return mApi.getCarByDispatch(map)
    }

    fun listPicture(id: String): Observable<BaseResponse<ReturnDataBean<UploadFileBean>>> {

        val map = HashMap<String, Any?>()
        map["id"] = id

        return mApi.listPicture(map)
    }

    fun listInsurance(id: String): Observable<BaseResponse<CarInsuranceBean>> {

        val map = HashMap<String, Any?>()
        map["id"] = id

        return mApi.listInsurance(map)
    }

    fun updatePicture(
        id: String, bodyDetailsImgs: String
    ): Observable<BaseResponse<JSONObject>> {

        val map = HashMap<String, Any?>()
        map["id"] = id
        // bodyDetailsImgs is sent as one string exactly as received. Any joining of several images
        // into that string has to happen before this call.
        map["bodyDetailsImgs"] = bodyDetailsImgs

        return mApi.updatePicture(map)
    }

    fun updateInsurance(
        id: String, insuredAmount: String, insuredDate: String, insuredCompany: String,
        policyInsuranceImg: String
    ): Observable<BaseResponse<JSONObject>> {

        // Amount and date arrive as strings and are forwarded without parsing or validation, so
        // their format is whatever the caller supplies.
        val map = HashMap<String, Any?>()
        map["id"] = id
        map["insuredAmount"] = insuredAmount
        map["insuredDate"] = insuredDate
        map["insuredCompany"] = insuredCompany
        map["policyInsuranceImg"] = policyInsuranceImg

        return mApi.updateInsurance(map)
    }

    fun listCarLength(): Observable<BaseResponse<ReturnDataBean<CarLengthBean>>> {

        // Like list, this lookup takes no parameters and sends an empty map.
        val map = HashMap<String, Any?>()

        return mApi.listCarLength(map)
    }

    fun getCarLicenseInfo(id: String): Observable<BaseResponse<UpdateCarInfoBean>> {

        val map = HashMap<String, Any?>()
        map["id"] = id

        return mApi.getCarLicenseInfo(map)
    }

    fun updateCarLicenseInfo(
        id: String,
        expiringDate: String, leftImg: String, rightImg:String,
        operationExpiringDate: String, img: String,
        guaExpiringDate: String, guaLeftImg:String, guaRightImg:String
    ): Observable<BaseResponse<JSONObject>> {

        // The nine values form three groups: plain expiringDate with leftImg and rightImg,
        // operationExpiringDate with img, and the gua-prefixed date and two images. All nine keys
        // are always sent, so a group the caller leaves as empty strings still reaches the server
        // as empty values.
        val map = HashMap<String, Any?>()
        map["id"] = id
        map["expiringDate"] = expiringDate
        map["leftImg"] = leftImg
        map["rightImg"] = rightImg
        map["operationExpiringDate"] = operationExpiringDate
        map["img"] = img
        map["guaExpiringDate"] = guaExpiringDate
        map["guaLeftImg"] = guaLeftImg
        map["guaRightImg"] = guaRightImg

        return mApi.updateCarLicenseInfo(map)
    }
}
