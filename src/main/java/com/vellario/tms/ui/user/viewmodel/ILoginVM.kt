/*
 * Contract for a login view model: fetch picture and SMS codes, log in, check whether the user has
 * a carrier, and handle the carrier result of an invite code together with a status.
 */
package com.vellario.tms.ui.user.viewmodel

import com.vellario.common.beans.IsHasCarrierBean

interface ILoginVM{
    /**
     * 获取图片验证码
     */
    fun getPicCode()

    /**
     * 获取验证码（验证码登录的时候）
     */
    fun getCode()

    /**
     * 登录
     */
    fun login()

    /**
    判断是否有车队
     */
    fun isHasCarrier()

    /*
    处理邀请码获取承运商信息result
     */
    fun handleInvite(bean: IsHasCarrierBean, status: Int)
}
