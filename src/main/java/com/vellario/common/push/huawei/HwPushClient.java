/*
 * Wraps a HuaweiApiClient, built for the push API around a required Activity, and runs token fetch
 * and token deletion on QPushBootstrap's executor. Both token calls need a connected client. If it
 * is not connected, they start a connect and return without doing the work, so the caller must
 * call again once its ConnectionCallbacks report a connection. After a successful token request,
 * or after any attempt to delete a stored token, the client is disconnected.
 */
package com.vellario.common.push.huawei;

import android.app.Activity;
import android.text.TextUtils;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.PushException;
import com.huawei.hms.support.api.push.TokenResult;
import com.vellario.common.push.QPushBootstrap;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.utils.QLogger;

public class HwPushClient implements HuaweiApiClient.OnConnectionFailedListener {

    /**
     * Held both for connect(Activity) and as the Context used to look up the stored Huawei token.
     */
    private Activity mActivity;

    private HuaweiApiClient hwClient;

    public HwPushClient(Activity activity, HuaweiApiClient.ConnectionCallbacks connectionCallbacks) {
        if (activity == null) {
            throw new IllegalArgumentException("activity not null");
        }
        this.mActivity = activity;
        // Connection successes go to the caller's callbacks, while failures go to this object's
        // onConnectionFailed.
        buildHwApiClient(activity, connectionCallbacks);
    }

    private void buildHwApiClient(Activity activity, HuaweiApiClient.ConnectionCallbacks connectionCallbacks) {
        this.hwClient = new HuaweiApiClient.Builder(activity)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Synchronized, so concurrent callers on one instance check the connection and submit work one
     * at a time. The blocking wait happens on the executor thread, not the caller's.
     */
    public synchronized void getTokenSync() {
        if (null != hwClient && !hwClient.isConnected()) {
            QLogger.i(this, "获取token失败，原因: HuaweiApiClient未连接");
            hwClient.connect(mActivity);
            return;
        }
        QPushBootstrap.executor().execute(() -> {
            QLogger.i(this, "同步接口获取push token");
            // await() blocks the executor thread until the token result comes back.
            TokenResult result = HuaweiPush.HuaweiPushApi.getToken(hwClient).await();
            int retCode = result.getTokenRes().getRetCode();
            // Only a return code of 0 counts as success and disconnects; any other code leaves the
            // client connected.
            if (0 == retCode) {
                QLogger.w(this, "获取push token 成功，等待广播并关闭链接");
                disconnect();
            }
        });
    }

    public synchronized void deleteToken() {
        if (null != hwClient && !hwClient.isConnected()) {
            QLogger.i(this, "注销token失败，原因：HuaweiApiClient未连接");
            hwClient.connect(mActivity);
            return;
        }
        QPushBootstrap.executor().execute(new Runnable() {
            @Override
            public void run() {
                // If the stored Huawei token is empty, nothing is deleted and the client stays
                // connected.
                String token = AbstractHandler.getCompanyToken(mActivity, BrandType.HUAWEI.name());
                QLogger.e(this, " delete hw token " + (TextUtils.isEmpty(token) ? token : "***"));
                if (!TextUtils.isEmpty(token)) {
                    try {
                        HuaweiPush.HuaweiPushApi.deleteToken(hwClient, token);
                    } catch (PushException e) {
                        QLogger.i(this, "删除Token失败: " + e.getMessage());
                    } finally {
                        QLogger.w(this, "删除Token 成功, 关闭链接");
                        // Runs in finally, so the client is disconnected whether or not
                        // deleteToken threw.
                        disconnect();
                    }
                }
            }
        });
    }

    public void disconnect() {
        if (null != hwClient) {
            this.hwClient.disconnect();
        }
    }

    public void connect() {
        // Skips the call while a connection is already open or being opened, so repeated calls do
        // not start a second connect.
        if (null != hwClient && !hwClient.isConnected() && !hwClient.isConnecting()) {
            QLogger.e(this, "start connect HuaweiApiClient");
            hwClient.connect(mActivity);
        }
    }

    public boolean isConnect() {
        return null != hwClient && this.hwClient.isConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The failure is only logged; nothing here retries.
        QLogger.i(this, "HuaweiApiClient connection failed code " + connectionResult.getErrorCode());
    }

}
