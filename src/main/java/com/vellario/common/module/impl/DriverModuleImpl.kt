/*
 * Wraps driver calls on IDriverApi: each method copies its arguments into a new HashMap and
 * returns the Observable from the matching mApi method without subscribing to it. bind serialises
 * its list to a JSON string first, and bindDriverLicense sends one shared map to either of two
 * endpoints depending on a flag. mApi is the only shared state, and no call order is enforced
 * here.
 */
package com.vellario.common.module.impl

import com.google.gson.Gson
import com.vellario.common.beans.BindDriverBean
import com.vellario.common.beans.DriverBean
import com.vellario.common.beans.DriverLicenseInfoBean
import com.vellario.common.beans.IsHasCarrierBean
import com.vellario.common.beans.SubmitDriverLicenseBean
import com.vellario.common.net.IDriverApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

class DriverModuleImpl : BaseModuleImpl() {

    private val mApi = FrameRequest.getInstance().createRequest(IDriverApi::class.java)

    //获取司机列表
    fun list(): Observable<BaseResponse<ReturnDataBean<DriverBean>>> {
        val map = HashMap<String,Any?>()
        return mApi.list(map)
    }

    //绑定司机信息
    fun bind(driverList: List<BindDriverBean>): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        // Gson turns the whole list into one JSON array string, so the server gets a single string
        // field; an empty list is sent as "[]".
        val str = Gson().toJson(driverList)
        map["driverList"] = str
        return mApi.bind(map)
    }

    //解除司机绑定
    fun unBind(id : String): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String,Any?>()
        map["id"] = id
        // Status is always 2 here, unlike the 0 sent by CarrierModuleImpl.unBind.
        map["status"] = 2
        return mApi.unBind(map)
    }

    //绑定司机证件
    fun bindDriverLicense(bean: SubmitDriverLicenseBean,isBindMyself : Boolean): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        map["id"] = bean.id ?: ""
        map["name"] = bean.name ?: ""
        map["idCardNo"] = bean.idCardNo ?: ""
        // sex is copied without a fallback, while the other nullable fields become empty strings.
        map["sex"] = bean.sex
        map["tel"] = bean.tel ?: ""
        // The request key is birthDate, although the bean field is birthday.
        map["birthDate"] = bean.birthday ?: ""
        map["address"] = bean.address ?: ""
        map["driverClass"] = bean.driverClass ?: ""
        map["driverIssueDate"] = bean.driverIssueDate ?: ""
        map["driverValidBeginDate"] = bean.driverValidBeginDate ?: ""
        map["driverValidEndDate"] = bean.driverValidEndDate ?: ""
        map["driverCardImage"] = bean.driverCardImage ?: ""
        map["qualificationCertificate"] = bean.qualificationCertificate ?: ""
        map["qualificationCertificateImage"] = bean.qualificationCertificateImage ?: ""

        // Both branches send the identical map, including id, so the flag only selects the
        // endpoint.
        return if(isBindMyself){    //绑定自己为司机
            mApi.bindMyselfToDriver(map)
        } else{ //绑定司机证件
            mApi.bindDriverLicense(map)
        }
    }

    //分页获取司机列表
    fun listDispatch(NameOrTel: String, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<DriverBean>>> {
        val map = HashMap<String, Any?>()
        // The key keeps the capitalised spelling NameOrTel exactly, and pageNo and pageSize are
        // not range-checked.
        map["NameOrTel"] = NameOrTel
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listDispatch(map)
    }

    //查询是否有承运商的绑定邀请
    fun isHasCarrierInvite(): Observable<BaseResponse<IsHasCarrierBean>> {
        val map = HashMap<String, Any?>()
        return mApi.isHasCarrierInvite(map)
    }

    //接收/拒绝司机的绑定邀请
    fun handleInvite(id : String,status : Int): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        map["id"] = id
        // status is forwarded as given; nothing here limits it to accept or reject values.
        map["status"] = status
        return mApi.handleInvite(map)
    }

    //获取司机证件信息
    fun getDriverLicenseInfo(): Observable<BaseResponse<DriverLicenseInfoBean>> {
        val map = HashMap<String, Any?>()
        return mApi.getDriverLicenseInfo(map)
    }

    //更换驾驶证
    fun updateDriverLicense(id: String, driverValidBeginDate: String, driverValidEndDate: String, driverCardImage: String): Observable<BaseResponse<JSONObject>> {
        val map = HashMap<String, Any?>()
        // Only the id, the validity dates and the card image are sent, a subset of the fields
        // bindDriverLicense submits.
        map["id"] = id
        map["driverValidBeginDate"] = driverValidBeginDate
        map["driverValidEndDate"] = driverValidEndDate
        map["driverCardImage"] = driverCardImage
        return mApi.updateDriverLicense(map)
    }

}
