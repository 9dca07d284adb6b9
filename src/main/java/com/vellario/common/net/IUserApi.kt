/*
 * Declares the Retrofit endpoints for account work: logging in and out, picture and verification
 * codes, password setting and recovery, user, company and chat profiles, notices, version checks
 * and error-log upload. Every method posts to a path resolved against the Retrofit base URL and
 * sends its map entries as URL query parameters rather than a request body. Each returns an RxJava
 * Observable that performs the request on subscription and emits the reply wrapped in
 * BaseResponse. Three endpoints answer with LoginBean, so their results share one shape.
 */
package com.vellario.common.net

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
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import io.reactivex.Observable
import org.json.JSONObject
import retrofit2.http.POST
import retrofit2.http.QueryMap
import java.util.HashMap

/**
 * Retrofit builds the implementation at runtime from these annotations. Map values are sent in
 * their string form, and Retrofit rejects a null key or a null value at call time, so entries in
 * the maps typed Any? must be filled before the call.
 */
interface IUserApi {

    /**
     * Answers with the same LoginBean type as loginByVerifyCode and selectId. Because parameters
     * travel in the query string, every map entry appears in the request URL.
     */
    @POST("app/login")
    fun loginByAccount(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<LoginBean>>

    @POST("app/loginByMobile")
    fun loginByVerifyCode(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<LoginBean>>

    @POST("app/logout")
    fun logout(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/getCodePic")
    fun getPicCode(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<PicCodeBean>>

    @POST("app/sendCodeByLogin")
    fun getCode(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<JSONObject>>

    @POST("app/forgetPassword/sendCodeByForgetPassword")
    fun getCodeByForget(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<JSONObject>>

    @POST("app/forgetPassword/getCodePic")
    fun getPicCodeByForget(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<PicCodeBean>>

    @POST("app/user/index")
    fun getUserInfo(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<UserBean>>

    /**
     * The data arrives wrapped twice, BaseResponse around ReturnDataBean of SenderBean, so callers
     * unwrap both layers to reach the SenderBean values.
     */
    @POST("app/user/choiceUser")
    fun isHasSecondId(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<SenderBean>>>

    /**
     * Posts to app/upToken but returns LoginBean like the two login calls, so its result has the
     * same shape as a login result.
     */
    @POST("app/upToken")
    fun selectId(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<LoginBean>>

    /**
     * The map is typed HashMap<String, Any>, so here the compiler already refuses null values,
     * unlike the Any? maps.
     */
    @POST("app/appVersion/logErr")
    fun uploadLogs(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<JSONObject>>

    @POST("app/appVersion/index")
    fun checkVersion(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<VersionBean>>

    @POST("app/forgetPassword/updatePwd")
    fun forgetPassword(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<JSONObject>>

    @POST("app/notice/list")
    fun listMessage(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<ReturnDataBean<MessageBean>>>

    @POST("app/user/carrierInfo")
    fun getIdCardInfo(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<IdCardInfoBean>>

    @POST("app/user/setPwd")
    fun setPsword(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/user/updatePwd")
    fun updatePassword(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>

    @POST("app/client/getClient")
    fun getCompanyInfo(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<CompanyBean>>

    /**
     * 获取个人中心数据
     */
    @POST("app/user/indexOfDriver")
    fun userCenter(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<UserInfoBean>>

    @POST("app/easemob/index")
    fun getChatUserInfo(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<ChatUserBean>>
    /**
     * 用户修改头像
     */
    @POST("app/user/updateHeadImage")
    fun updateUserHead(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<JSONObject>>
}
