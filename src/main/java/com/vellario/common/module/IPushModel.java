/*
 * Contract for the push server calls: fetch configuration, register a device, and change a
 * device's push channel and token. Each call returns nothing and reports its outcome through the
 * given DataCallback.
 */
package com.vellario.common.module;

import com.vellario.common.push.beans.QPushConfigBean;
import com.vellario.common.push.beans.QPushRegisterBean;
import com.qcloud.qclib.callback.DataCallback;

public interface IPushModel {

    void getConfig(String appId, String sign, DataCallback<QPushConfigBean> callback);

    void register(String appId, String sign,
                  String registerId, int pushChannel, String brand, String mobileModel,
                  DataCallback<QPushRegisterBean> callback);

    void setPushType(int pushChannel, String registerId, DataCallback<QPushRegisterBean> callback);

}
