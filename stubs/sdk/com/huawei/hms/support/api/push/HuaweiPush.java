/*
 * Stand-in for Huawei HMS (com.huawei.hms), which is not served here: the push API. A token is
 * handed out only over a connected client and kept until it is deleted.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;

import java.util.UUID;

public class HuaweiPush {
    /** 传给 HuaweiApiClient.Builder.addApi 的推送 API 标识 */
    public static final Object PUSH_API = new Object();

    public static final PushApi HuaweiPushApi = new PushApi();

    public static class PendingResult<T> {
        private final T result;

        PendingResult(T result) {
            this.result = result;
        }

        public T await() {
            return result;
        }
    }

    public static class PushApi {
        /** 未连接时的返回码（本替身自定） */
        public static final int CODE_NOT_CONNECTED = 907135000;

        private String token;

        public synchronized PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            if (client == null || !client.isConnected()) {
                return new PendingResult<>(new TokenResult(CODE_NOT_CONNECTED));
            }
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return new PendingResult<>(new TokenResult(0));
        }

        public synchronized void deleteToken(HuaweiApiClient client, String token) throws PushException {
            if (client == null || !client.isConnected()) {
                throw new PushException("HuaweiApiClient not connected");
            }
            if (this.token == null || !this.token.equals(token)) {
                throw new PushException("unknown token");
            }
            this.token = null;
        }
    }
}
