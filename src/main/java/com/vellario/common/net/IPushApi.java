/*
 * Retrofit endpoint declarations for the push server, each a POST that returns an RxJava
 * Observable emitting the BaseResponse that wraps the reply bean.
 */
package com.vellario.common.net;

import com.vellario.common.beans.RequestPushBean;
import com.vellario.common.push.beans.QPushConfigBean;
import com.vellario.common.push.beans.QPushRegisterBean;
import com.qcloud.qclib.beans.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface IPushApi {

    @POST("app/getConfig")
    Observable<BaseResponse<QPushConfigBean>> getConfig(@Body RequestPushBean requestBean);

    @POST("app/userRegister")
    Observable<BaseResponse<QPushRegisterBean>> register(@Body RequestPushBean requestBean);

    /**
     * Here the map travels in the URL query string rather than the body, although the method is
     * POST.
     */
    @POST("app/user/updatePushType")
    Observable<BaseResponse<QPushRegisterBean>> setPushType(@QueryMap HashMap<String, Object> params);

}
