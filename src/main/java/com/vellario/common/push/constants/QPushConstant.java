/*
 * Names shared by senders and receivers of the push broadcast: the intent action, the extra keys
 * for method and payload, and the method values that tell a receiver which event arrived.
 */
package com.vellario.common.push.constants;

public interface QPushConstant {

    String Q_PUSH_METHOD = "method";

    String Q_PUSH_EXTRA_MESSAGE = "q_push_message";

    String Q_PUSH_ON_MESSAGE_ACTION = "com.vellario.common.push.intent.MESSAGE";

    String Q_PUSH_METHOD_ON_NOTIFICATION_ARRIVED = "on_notification_arrived";
    String Q_PUSH_METHOD_ON_NOTIFICATION_CLICK = "on_notification_click";
    String Q_PUSH_METHOD_ON_NOTIFICATION_DELETE = "on_notification_delete";
    String Q_PUSH_METHOD_ON_THROUGH_MESSAGE = "on_through_message";
    String Q_PUSH_METHOD_ON_COMMAND_RESULT = "on_command_result";
}
