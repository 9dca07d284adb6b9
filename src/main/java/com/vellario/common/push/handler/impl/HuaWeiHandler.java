/*
 * Drives Huawei push through one lazily created HwPushClient that all calls share. register asks
 * for the token at once when the client is connected, and otherwise connects so that the
 * connection callback asks for it. onUnRegister deletes the token and onRecycle disconnects, and
 * both do nothing before a client exists.
 */
package com.vellario.common.push.handler.impl;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.api.HuaweiApiClient;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.huawei.HwPushClient;
import com.vellario.common.push.platform.QPushContext;
import com.vellario.common.push.utils.QLogger;
import com.vellario.common.push.utils.QPushUtil;

/**
 * 华为推送：连上 HMS 后取 token，注销时删除 token。华为没有别名，别名命令只分发给接收器。
 */
public class HuaWeiHandler extends AbstractHandler {

    private HwPushClient mClient;

    @Override
    public void register(QPushContext pushContext, String appId, String appKey, String appSecret) {
        HwPushClient client = client(pushContext);
        if (client == null) {
            return;
        }
        // When connected, the token is requested here; otherwise the client connects and the token
        // request follows from onConnected.
        if (client.isConnect()) {
            client.getTokenSync();
        } else {
            client.connect();
        }
    }

    @Override
    public void onUnRegister(Context context, String appId, String appKey) {
        // There is nothing to delete when register never created a client.
        if (mClient != null) {
            mClient.deleteToken();
        }
    }

    @Override
    public void onRecycle(Context context) {
        if (mClient != null) {
            mClient.disconnect();
        }
    }

    @Override
    public boolean isCurrentModel(QPushContext pushContext) {
        return QPushUtil.isCurrentPhoneManufacturer(pushContext.channel().context(), BrandType.HUAWEI);
    }

    @Override
    public String getBrandName() {
        return BrandType.HUAWEI.name();
    }

    @Override
    protected boolean isDispatchToQReceiver(CommandType commandType) {
        // UNREGISTER and both alias commands go to the receiver, and any other command type
        // returns false.
        switch (commandType) {
            case UNREGISTER:
            case SET_ALIAS:
            case UNSET_ALIAS:
                return true;
        }
        return false;
    }

    /**
     * 连上 HMS 后立即取 token；客户端要靠 Activity 连接，没有 Activity 时不能注册
     */
    private synchronized HwPushClient client(QPushContext pushContext) {
        // Synchronized so that two concurrent registrations cannot create two clients. When no
        // activity is available, nothing is stored, so a later call tries again.
        if (mClient == null) {
            Activity activity = pushContext.channel().getActivity();
            if (activity == null) {
                QLogger.e(this, "huawei push needs an activity");
                return null;
            }
            mClient = new HwPushClient(activity, new HuaweiApiClient.ConnectionCallbacks() {
                @Override
                public void onConnected() {
                    QLogger.i(HuaWeiHandler.this, "HuaweiApiClient connected");
                    mClient.getTokenSync();
                }

                @Override
                public void onConnectionSuspended(int cause) {
                    QLogger.i(HuaWeiHandler.this, "HuaweiApiClient suspended " + cause);
                }
            });
        }
        return mClient;
    }
}
