/*
 * Enumerates four push message kinds, coded 1 to 4.
 */
package com.vellario.common.push.enums;

public enum PushMessageType {
    NOTIFICATION_ARRIVED(1),

    NOTIFICATION_CLICK(2),

    NOTIFICATION_DELETE(3),

    THROUGH_MESSAGE(4);

    int code;

    PushMessageType(int code) {
        this.code = code;
    }
}
