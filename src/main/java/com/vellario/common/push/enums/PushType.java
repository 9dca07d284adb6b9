package com.vellario.common.push.enums;

/**
 * 推送消息类型
 */
public enum PushType {
    /**
     * 通知消息
     */
    NOTIFICATION_MESSAGE,
    /**
     * 透传消息
     */
    THROUGH_MESSAGE
}
