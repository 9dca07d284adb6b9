/*
 * Declares the account calls: login and identity selection, image and SMS codes for login and for
 * password recovery, setting and changing passwords, and profile, company, ID card and chat user
 * data. It also covers messages, version checks, logout and log upload. Each method returns a
 * ModuleCall that wraps a BaseResponse. ProxyTarget ties the interface to UserModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.ChatUserBean
import com.vellario.common.beans.CompanyBean
import com.vellario.common.beans.IdCardInfoBean
import com.vellario.common.beans.LoginBean
import com.vellario.common.beans.MessageBean
import com.vellario.common.beans.PicCodeBean
import com.vellario.common.beans.SenderBean
import com.vellario.common.beans.UserBean
import com.vellario.common.beans.UserInfoBean
import com.vellario.common.beans.VersionBean
import com.vellario.common.module.impl.UserModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(UserModuleImpl::class)
interface IUserModule : BaseModule {

    /**
     * 登录
     */
    fun login(
        loginType: Int,
        type: Int,
        loginMobile: String,
        loginPassword: String
    ): ModuleCall<BaseResponse<LoginBean>>


    /**
     * selectId returns a LoginBean, the same type as login.
     */
    fun selectId(type: Int): ModuleCall<BaseResponse<LoginBean>>


    /**
     * 获取短信验证码
     */
    fun getCode(mobile: String, picCode: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 获取图片验证码
     */
    fun getPicCode(): ModuleCall<BaseResponse<PicCodeBean>>


    /**
     * 获取用户信息
     */
    fun getUserInfo(): ModuleCall<BaseResponse<UserBean>>

    /**
     * version is an Int, so the caller passes a numeric version code, not a version name.
     */
    fun checkVersion(version: Int): ModuleCall<BaseResponse<VersionBean>>

    fun logout(): ModuleCall<BaseResponse<JSONObject>>

    fun getPicCodeByForget(): ModuleCall<BaseResponse<PicCodeBean>>

    /**
     * Password recovery has its own code calls: getPicCodeByForget and getCodeByForget mirror
     * getPicCode and getCode, and forgetPassword then takes the smsCode together with the new pwd.
     */
    fun getCodeByForget(mobile: String, picCode: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * 找回密码
     */
    fun forgetPassword(
        mobile: String,
        smsCode: String,
        pwd: String
    ): ModuleCall<BaseResponse<JSONObject>>

    /**
     * setPassword takes only the new pwd, while updatePassword also needs the current pwd.
     */
    fun setPassword(pwd: String): ModuleCall<BaseResponse<JSONObject>>

    fun updatePassword(
        pwd: String,
        newPwd: String
    ): ModuleCall<BaseResponse<JSONObject>>

    fun isHasSecondId(): ModuleCall<BaseResponse<ReturnDataBean<SenderBean>>>

    fun updateUserHead(headImage: String): ModuleCall<BaseResponse<JSONObject>>

    fun listMessage(pageNo: Int, pageSize: Int): ModuleCall<BaseResponse<ReturnDataBean<MessageBean>>>

    fun getIdCardInfo(): ModuleCall<BaseResponse<IdCardInfoBean>>

    fun getCompanyInfo(): ModuleCall<BaseResponse<CompanyBean>>

    /**
     * 聊天用户信息
     */
    fun getChatUserInfo(ids: String): ModuleCall<BaseResponse<ChatUserBean>>

    fun userCenter(): ModuleCall<BaseResponse<UserInfoBean>>

    /**
     * Logs are sent as a single String, so the caller packs them into it first.
     */
    fun uploadLogs(logs: String): ModuleCall<BaseResponse<JSONObject>>

}
