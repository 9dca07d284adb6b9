/*
 * Enumerates the push command kinds, each with an integer code, from ERROR (0) to UNSET_ALIAS (4).
 */
package com.vellario.common.push.enums;

/**
 * 注册类型
 */
public enum CommandType {
    /**
     * 失败
     */
    ERROR(0),
    /**
     * 注册
     */
    REGISTER(1),
    /**
     * 取消注册
     */
    UNREGISTER(2),
    /**
     *设置别名
     */
    SET_ALIAS(3),
    /**
     * 取消设置别名
     */
    UNSET_ALIAS(4);

    int code;

    CommandType(int code) {
        this.code = code;
    }
}
