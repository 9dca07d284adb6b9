/*
 * Declares the driver calls: binding and unbinding drivers, bound and dispatch driver lists,
 * submitting and updating a driver license, and checking for and answering carrier invitations.
 * Each method returns a ModuleCall that wraps a BaseResponse. ProxyTarget ties the interface to
 * DriverModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.BindDriverBean
import com.vellario.common.beans.DriverBean
import com.vellario.common.beans.DriverLicenseInfoBean
import com.vellario.common.beans.IsHasCarrierBean
import com.vellario.common.beans.SubmitDriverLicenseBean
import com.vellario.common.module.impl.DriverModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(DriverModuleImpl::class)
interface IDriverModule : BaseModule {

    /**
     * 绑定驾驶员
     */
    fun bind(driverList: MutableList<BindDriverBean>): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 解绑驾驶员
     */
    fun unBind(id: String): ModuleCall<BaseResponse<JSONObject>>


    /**
     * 获取绑定司机列表
     */
    fun list(): ModuleCall<BaseResponse<ReturnDataBean<DriverBean>>>

    /**
     * 调度 司机列表
     */
    fun listDispatch(
        searchStr: String,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<DriverBean>>>

    /**
     * The same SubmitDriverLicenseBean is sent in both cases, and isBindMyself is the only
     * argument that tells them apart.
     */
    fun bindDriverLicense(
        bean: SubmitDriverLicenseBean,
        isBindMyself: Boolean
    ): ModuleCall<BaseResponse<JSONObject>>

    fun isHasCarrierInvite(): ModuleCall<BaseResponse<IsHasCarrierBean>>

    /**
     * status is a bare Int, and this interface defines no named values for it.
     */
    fun handleInvite(id: String, status: Int): ModuleCall<BaseResponse<JSONObject>>

    fun getDriverLicenseInfo(): ModuleCall<BaseResponse<DriverLicenseInfoBean>>

    /**
     * driverValidBeginDate and driverValidEndDate are Strings, so the caller formats the dates.
     * getDriverLicenseInfo supplies the current values to edit.
     */
    fun updateDriverLicense(
        id: String,
        driverValidBeginDate: String,
        driverValidEndDate: String,
        driverCardImage: String
    ): ModuleCall<BaseResponse<JSONObject>>
}
