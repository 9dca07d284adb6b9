/*
 * Stand-in for Huawei HMS (com.huawei.hms), which is not served here: the answer to a token
 * request (its return code; the token itself comes by broadcast on a real phone).
 */
package com.huawei.hms.support.api.push;

public class TokenResult {

    public static class TokenResp {
        private final int retCode;

        TokenResp(int retCode) {
            this.retCode = retCode;
        }

        /** 0 为成功 */
        public int getRetCode() {
            return retCode;
        }
    }

    private final TokenResp tokenRes;

    TokenResult(int retCode) {
        this.tokenRes = new TokenResp(retCode);
    }

    public TokenResp getTokenRes() {
        return tokenRes;
    }
}
