/*
 * Implements the push server calls by packing the arguments into a request object or map, invoking
 * the Retrofit IPushApi, and handing the resulting Observable and the caller's callback to
 * BaseApi.dispose.
 */
package com.vellario.common.module.impl;

import com.vellario.common.beans.RequestPushBean;
import com.vellario.common.module.IPushModel;
import com.vellario.common.net.IPushApi;
import com.vellario.common.push.beans.QPushConfigBean;
import com.vellario.common.push.beans.QPushRegisterBean;
import com.qcloud.qclib.callback.DataCallback;
import com.qcloud.qclib.network.BaseApi;
import com.qcloud.qclib.network.FrameRequest;

import java.util.HashMap;

public class PushModelImpl implements IPushModel {

    private IPushApi mApi;

    public PushModelImpl() {
        // The API proxy is created once per model from the shared FrameRequest instance and is
        // reused by all three calls.
        mApi = FrameRequest.Companion.getInstance().createRequest(IPushApi.class);
    }

    @Override
    public void getConfig(String appId, String sign, DataCallback<QPushConfigBean> callback) {
        RequestPushBean requestPushBean = new RequestPushBean();
        requestPushBean.setAppId(appId);
        // The caller's sign argument goes into the appKey field, while the sign field itself is
        // set to the fixed string "1" on the next line.
        requestPushBean.setAppKey(sign);
        requestPushBean.setSign("1");
        BaseApi.INSTANCE.dispose(mApi.getConfig(requestPushBean), callback);
    }

    @Override
    public void register(String appId, String sign,
                         String registerId, int pushChannel, String brand, String mobileModel,
                         DataCallback<QPushRegisterBean> callback) {
        RequestPushBean requestBean = new RequestPushBean();
        requestBean.setAppId(appId);
        requestBean.setAppKey(sign);
        requestBean.setRegisterId(registerId);
        requestBean.setPushChannel(pushChannel);
        requestBean.setBrand(brand);
        requestBean.setMobileModel(mobileModel);
        requestBean.setSign("1");
        BaseApi.INSTANCE.dispose(mApi.register(requestBean), callback);
    }

    @Override
    public void setPushType(int pushChannel, String registerId, DataCallback<QPushRegisterBean> callback) {
        // Unlike the other two calls, this one builds a plain map, which IPushApi sends as query
        // parameters; channel 3 with token abc gives pushType=3 and deviceToken=abc.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pushType", pushChannel);
        params.put("deviceToken", registerId);
        BaseApi.INSTANCE.dispose(mApi.setPushType(params), callback);
    }
}
