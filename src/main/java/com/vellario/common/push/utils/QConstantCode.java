package com.vellario.common.push.utils;

/**
 * @Description: 响应码
 */
public class QConstantCode {

    /**
     * Response code for a successful operation. Compare against this constant, not the literal.
     */
    public static final int SUCCESS = 200;  //操作成功

}
