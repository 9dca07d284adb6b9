/*
 * Declares the reference-data calls: a protocol for a given type, car, goods and business type
 * lists as KeyValueBean items, goods units, emission standards, banners and the service phone.
 * Each call returns a ModuleCall that wraps a BaseResponse, and each list comes inside a
 * ReturnDataBean. ProxyTarget ties the interface to CommonModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.EmissionStandardBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.ProtocolBean
import com.vellario.common.beans.ServiceTelBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.module.impl.CommonModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

@ProxyTarget(CommonModuleImpl::class)
interface ICommonModule : BaseModule {

    /**
     * The Int type picks the protocol. No values for it are defined in this interface, so callers
     * must pass one the implementation accepts.
     */
    fun getProtocol(type: Int): ModuleCall<BaseResponse<ProtocolBean>>

    fun loadCarType(): ModuleCall<BaseResponse<ReturnDataBean<KeyValueBean>>>

    fun loadGoodsType(): ModuleCall<BaseResponse<ReturnDataBean<KeyValueBean>>>

    fun loadGoodsUnit(): ModuleCall<BaseResponse<ReturnDataBean<UnitBean>>>

    fun loadEmissionStandard(): ModuleCall<BaseResponse<ReturnDataBean<EmissionStandardBean>>>

    fun getBanner(): ModuleCall<BaseResponse<ReturnDataBean<BannerBean>>>

    fun getServiceTel(): ModuleCall<BaseResponse<ServiceTelBean>>

    fun getBusinessType(): ModuleCall<BaseResponse<ReturnDataBean<KeyValueBean>>>
}
