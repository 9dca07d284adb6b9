/*
 * Declares one call, list, which fetches clients as a ModuleCall that wraps a BaseResponse of
 * ReturnDataBean<ClientBean>. ProxyTarget ties the interface to ClientModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.ClientBean
import com.vellario.common.module.impl.ClientModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

@ProxyTarget(ClientModuleImpl::class)
interface IClientModule : BaseModule {

    fun list(): ModuleCall<BaseResponse<ReturnDataBean<ClientBean>>>

}
