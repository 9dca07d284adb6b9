/*
 * Stand-in for Huawei HMS (com.huawei.hms), which is not served here: the client that connects to
 * the HMS core. HMS is there only on a Huawei phone (EMUI, the system property
 * ro.build.version.emui); connect() answers on the main thread with onConnected or, elsewhere,
 * onConnectionFailed(SERVICE_MISSING).
 */
package com.huawei.hms.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The api argument is ignored here, while in HMS addApi adds that API to the client.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Builder builder;
    private volatile boolean connected;
    private volatile boolean connecting;

    private HuaweiApiClient(Builder builder) {
        this.builder = builder;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void connect(Activity activity) {
        connecting = true;
        mainHandler.post(() -> {
            connecting = false;
            if (hasHms()) {
                connected = true;
                for (ConnectionCallbacks callback : builder.callbacks) {
                    callback.onConnected();
                }
            } else {
                for (OnConnectionFailedListener listener : builder.failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
            }
        });
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * HMS Core counts as present when the hidden SystemProperties value ro.build.version.emui is
     * non-empty, unlike HMS, which looks for the HMS Core service itself.
     */
    private static boolean hasHms() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            return !TextUtils.isEmpty((String) get.invoke(null, "ro.build.version.emui"));
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
