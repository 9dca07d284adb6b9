/*
 * Forwards a single list request: list() sends an empty parameter map to the IClientApi instance,
 * which is created once per module, and returns its Observable unchanged.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.ClientBean
import com.vellario.common.net.IClientApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest

import io.reactivex.Observable

import java.util.HashMap

class ClientModuleImpl : BaseModuleImpl() {

    private val mApi = FrameRequest.getInstance().createRequest(IClientApi::class.java)

    //获取客户列表
    fun list(): Observable<BaseResponse<ReturnDataBean<ClientBean>>> {
        val map = HashMap<String,Any?>()
        return mApi.list(map)
    }

}
