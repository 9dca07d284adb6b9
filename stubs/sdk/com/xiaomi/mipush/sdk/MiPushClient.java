/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which is not served here. It keeps the
 * registration id and aliases in the app's preferences and answers every command the way the SDK
 * does, through the app's PushMessageReceiver (a broadcast of PushMessageReceiver.ACTION).
 * deliverPassThroughMessage / deliverNotification / clickNotification let a run or a test push a
 * message.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    private static final String PREFS = "mipush_stand_in";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_ALIASES = "aliases";
    /** 结果码（本替身自定）：0 成功，70000001 参数错误，70000004 未注册 */
    public static final long ERROR_INVALID_PARAM = 70000001L;
    public static final long ERROR_NOT_REGISTERED = 70000004L;

    public static void registerPush(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            result = new MiPushCommandMessage("register", Collections.<String>emptyList(), ERROR_INVALID_PARAM, "appId or appKey is empty");
        } else {
            String regId = prefs(context).getString(KEY_REG_ID, null);
            if (regId == null) {
                regId = UUID.randomUUID().toString().replace("-", "");
                prefs(context).edit().putString(KEY_REG_ID, regId).commit();
            }
            result = new MiPushCommandMessage("register", Collections.singletonList(regId), 0L, null);
        }
        send(context, PushMessageReceiver.KIND_COMMAND, result);
        send(context, PushMessageReceiver.KIND_REGISTER, result);
    }

    public static void unregisterPush(Context context) {
        prefs(context).edit().clear().commit();
        send(context, PushMessageReceiver.KIND_COMMAND,
                new MiPushCommandMessage("unregister", Collections.<String>emptyList(), 0L, null));
    }

    public static void setAlias(Context context, String alias, String category) {
        send(context, PushMessageReceiver.KIND_COMMAND, aliasCommand(context, "set-alias", alias, true));
    }

    public static void unsetAlias(Context context, String alias, String category) {
        send(context, PushMessageReceiver.KIND_COMMAND, aliasCommand(context, "unset-alias", alias, false));
    }

    /**
     * The SDK's getAllAlias is public and returns a List; here it is private and gives a Set copy
     * that only aliasCommand uses.
     */
    private static Set<String> getAllAlias(Context context) {
        return new HashSet<>(prefs(context).getStringSet(KEY_ALIASES, Collections.<String>emptySet()));
    }

    /**
     * These three hooks are not in the SDK, where such messages come from the push service; here
     * they only broadcast the given message to the receiver.
     */
    public static void deliverPassThroughMessage(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_PASS_THROUGH, message);
    }

    public static void deliverNotification(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_ARRIVED, message);
    }

    public static void clickNotification(Context context, MiPushMessage message) {
        send(context, PushMessageReceiver.KIND_CLICKED, message);
    }

    private static MiPushCommandMessage aliasCommand(Context context, String command, String alias, boolean add) {
        if (!prefs(context).contains(KEY_REG_ID)) {
            return new MiPushCommandMessage(command, Collections.singletonList(alias), ERROR_NOT_REGISTERED, "not registered");
        }
        if (TextUtils.isEmpty(alias)) {
            return new MiPushCommandMessage(command, Collections.singletonList(alias), ERROR_INVALID_PARAM, "alias is empty");
        }
        Set<String> aliases = getAllAlias(context);
        if (add) {
            aliases.add(alias);
        } else {
            aliases.remove(alias);
        }
        prefs(context).edit().putStringSet(KEY_ALIASES, aliases).commit();
        return new MiPushCommandMessage(command, Collections.singletonList(alias), 0L, null);
    }

    private static void send(Context context, int kind, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
