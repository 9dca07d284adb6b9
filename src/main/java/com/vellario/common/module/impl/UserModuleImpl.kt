/*
 * Builds parameter maps for login, verification-code, password, profile, identity and log requests
 * and passes each one to the matching IUserApi method, returning its Observable unchanged. login
 * is the only method that branches: it picks password or SMS-code login from loginType and reuses
 * one argument for either credential. The picture-code and SMS-code methods come in two parallel
 * sets, one for login and one for forgotten passwords, with the SMS request carrying the picture
 * code. Some maps are typed Map<String, Any> and others Map<String, Any?>; with the non-null
 * parameters shown, both kinds carry the same content.
 */
package com.vellario.common.module.impl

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
import com.vellario.common.net.IUserApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest
import io.reactivex.Observable
import org.json.JSONObject

class UserModuleImpl : BaseModuleImpl() {

    private val mApi = FrameRequest.getInstance().createRequest(IUserApi::class.java)

    //用户登录
    fun login(loginType: Int, type: Int, loginMobile: String, loginPassword: String): Observable<BaseResponse<LoginBean>> {
        // type and mobile are sent whichever login path is taken.
        val map = hashMapOf<String, Any?>()
        map["type"] = type
        map["mobile"] = loginMobile
        // A loginType of 0 selects account login and sends loginPassword as password. Any other
        // value, such as 1 or -1, sends the same argument as smsCode to the verification-code
        // endpoint.
        return when (loginType) {
            0 -> {
                map["password"] = loginPassword
                mApi.loginByAccount(map)
            }
            else -> {
                map["smsCode"] = loginPassword
                mApi.loginByVerifyCode(map)
            }
        }
    }

    //登录获取图片验证码
    fun getPicCode(): Observable<BaseResponse<PicCodeBean>> {
        val map = hashMapOf<String, Any>()
        return mApi.getPicCode(map)
    }

    //发送短信验证码
    fun getCode(mobile: String, picCode: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any>()
        // The picture code travels in the same request as the mobile number it was requested for.
        map["mobile"] = mobile
        map["picCode"] = picCode
        return mApi.getCode(map)
    }

    //退出登录
    fun logout(): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        return mApi.logout(map)
    }

    //忘记密码图片验证码
    fun getPicCodeByForget(): Observable<BaseResponse<PicCodeBean>> {
        val map = hashMapOf<String, Any>()
        return mApi.getPicCodeByForget(map)
    }

    //忘记密码发送短信验证码
    fun getCodeByForget(mobile: String, picCode: String): Observable<BaseResponse<JSONObject>> {
        // Uses the same two keys as getCode but goes to the forgotten-password endpoint.
        val map = hashMapOf<String, Any>()
        map["mobile"] = mobile
        map["picCode"] = picCode
        return mApi.getCodeByForget(map)
    }

    //忘记密码(修改密码)
    fun forgetPassword(mobile: String, smsCode: String, pwd: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any>()
        // The mobile number, the SMS code and the new password are all sent together in one
        // request.
        map["mobile"] = mobile
        map["smsCode"] = smsCode
        map["pwd"] = pwd
        return mApi.forgetPassword(map)
    }

    //获取用户信息
    fun getUserInfo(): Observable<BaseResponse<UserBean>> {
        val map = hashMapOf<String, Any?>()
        return mApi.getUserInfo(map)
    }

    //版本检查接口
    fun checkVersion(version: Int): Observable<BaseResponse<VersionBean>> {
        val map = hashMapOf<String, Any>()
        // version is an Int, so the caller has to supply a numeric version rather than a
        // version-name string.
        map["version"] = version
        return mApi.checkVersion(map)
    }

    //设置密码
    fun setPassword(pwd: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        // Only the new password is sent, with no old password, unlike updatePassword. The call
        // goes to the API method named setPsword.
        map["pwd"] = pwd
        return mApi.setPsword(map)
    }

    //修改密码
    fun updatePassword(pwd: String, newPwd: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        map["pwd"] = pwd
        map["newPwd"] = newPwd
        return mApi.updatePassword(map)
    }

    //查询消息列表
    fun listMessage(pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<MessageBean>>> {
        val map = hashMapOf<String, Any?>()
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listMessage(map)
    }

    //我的信息查询
    fun userCenter(): Observable<BaseResponse<UserInfoBean>> {
        val map = hashMapOf<String, Any?>()
        return mApi.userCenter(map)
    }

    //更换头像
    fun updateUserHead(headImage: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        map["headImage"] = headImage
        return mApi.updateUserHead(map)
    }

    //根据id获取聊天用户信息
    fun getChatUserInfo(ids: String): Observable<BaseResponse<ChatUserBean>> {
        val map = hashMapOf<String, Any>()
        // ids is passed as a single string value and is not split or joined here.
        map["ids"] = ids
        return mApi.getChatUserInfo(map)
    }

    //获取司机身份证信息
    fun getIdCardInfo(): Observable<BaseResponse<IdCardInfoBean>> {
        val map = hashMapOf<String, Any>()
        return mApi.getIdCardInfo(map)
    }

    //获取企业认证信息
    fun getCompanyInfo(): Observable<BaseResponse<CompanyBean>> {
        val map = hashMapOf<String, Any?>()
        return mApi.getCompanyInfo(map)
    }

    //判断是否有第二身份
    fun isHasSecondId(): Observable<BaseResponse<ReturnDataBean<SenderBean>>> {
        val map = hashMapOf<String, Any?>()
        return mApi.isHasSecondId(map)
    }

    //货主选择身份
    fun selectId(type: Int): Observable<BaseResponse<LoginBean>> {
        val map = hashMapOf<String, Any>()
        // Returns a LoginBean, the same type that login returns.
        map["type"] = type
        return mApi.selectId(map)
    }

    //上传日志
    fun uploadLogs(logs: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any>()
        // The log text is sent under the key str.
        map["str"] = logs
        return mApi.uploadLogs(map)
    }
}
