/*
 * Stand-in for the Oppo (HeyTap) push SDK (com.heytap.mcssdk), which is not served here. Push is
 * supported on OPPO phones (Build.BRAND or MANUFACTURER). It keeps the register id and aliases and
 * answers each call the way the SDK does: on the main thread through the PushAdapter given to
 * register, and with a CommandMessage to the app's PushService. deliverMessage lets a run or a
 * test push a notification (to the app's PushService) or a pass-through message (to its
 * AppPushService).
 */
package com.heytap.mcssdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.mode.AppMessage;
import com.heytap.mcssdk.mode.CommandMessage;
import com.heytap.mcssdk.mode.SptDataMessage;
import com.heytap.mcssdk.mode.SubscribeResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public class PushManager {
    /** 结果码（本替身自定）：0 成功，-2 参数错误，-1 未注册 */
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_REGISTERED = -1;
    public static final int CODE_INVALID_PARAM = -2;

    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public static boolean isSupportPush(Context context) {
        return "OPPO".equalsIgnoreCase(Build.BRAND) || "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> aliases = new LinkedHashSet<>();
    private Context context;
    private PushAdapter callback;
    private String registerId;

    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            answer(CommandMessage.COMMAND_REGISTER, CODE_INVALID_PARAM, null, cb -> cb.onRegister(CODE_INVALID_PARAM, null));
            return;
        }
        // The register id is a random hex string made once per process and kept until unRegister
        // clears it, while the HeyTap SDK gets its id from its push service.
        if (registerId == null) {
            registerId = UUID.randomUUID().toString().replace("-", "");
        }
        String id = registerId;
        answer(CommandMessage.COMMAND_REGISTER, CODE_SUCCESS, id, cb -> cb.onRegister(CODE_SUCCESS, id));
    }

    /** 替身没有系统通知权限弹窗 */
    public void requestNotificationPermission() {
    }

    public String getRegisterID() {
        return registerId;
    }

    public void unRegister() {
        int code = registerId == null ? CODE_NOT_REGISTERED : CODE_SUCCESS;
        registerId = null;
        aliases.clear();
        answer(CommandMessage.COMMAND_UNREGISTER, code, null, cb -> cb.onUnRegister(code));
    }

    public void setAliases(List<String> list) {
        int code = registerId == null ? CODE_NOT_REGISTERED : CODE_SUCCESS;
        List<SubscribeResult> results = new ArrayList<>();
        for (String alias : list) {
            if (TextUtils.isEmpty(alias)) {
                code = CODE_INVALID_PARAM;
            } else if (code == CODE_SUCCESS) {
                aliases.add(alias);
                results.add(new SubscribeResult(alias));
            }
        }
        int c = code;
        answer(CommandMessage.COMMAND_SET_ALIAS, c, results.toString(), cb -> cb.onSetAliases(c, results));
    }

    public void unsetAlias(String alias) {
        int code = registerId == null ? CODE_NOT_REGISTERED : (aliases.remove(alias) ? CODE_SUCCESS : CODE_INVALID_PARAM);
        List<SubscribeResult> results = new ArrayList<>();
        results.add(new SubscribeResult(alias));
        answer(CommandMessage.COMMAND_UNSET_ALIAS, code, alias, cb -> cb.onUnsetAliases(code, results));
    }

    /** 推送一条通知，交给应用的 PushService */
    public void deliverMessage(Context context, AppMessage message) {
        Context app = context.getApplicationContext();
        mainHandler.post(() -> {
            for (PushService service : services(app, PushService.ACTION, PushService.class)) {
                service.processMessage(app, message);
            }
        });
    }

    /** 推送一条透传消息，交给应用的 AppPushService */
    public void deliverMessage(Context context, SptDataMessage message) {
        Context app = context.getApplicationContext();
        mainHandler.post(() -> {
            for (AppPushService service : services(app, AppPushService.ACTION, AppPushService.class)) {
                service.processMessage(app, message);
            }
        });
    }

    /** 回调和命令消息都在主线程送达，与 SDK 一样晚于调用返回 */
    private void answer(int command, int code, String content, Consumer<PushAdapter> callbackCall) {
        Context app = context;
        PushAdapter cb = callback;
        mainHandler.post(() -> {
            if (cb != null) {
                callbackCall.accept(cb);
            }
            if (app == null) {
                return;
            }
            CommandMessage message = new CommandMessage(command, code, content);
            for (PushService service : services(app, PushService.ACTION, PushService.class)) {
                service.processMessage(app, message);
            }
        });
    }

    /** 按清单中声明的 intent-filter 找到应用的服务类并实例化 */
    private static <T> List<T> services(Context context, String action, Class<T> type) {
        List<T> result = new ArrayList<>();
        Intent intent = new Intent(action).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            try {
                // Each delivery builds a fresh instance through the no-argument constructor and
                // calls it directly, so unlike a service started by the system, onCreate never
                // runs and the instance has no base Context; a class without that constructor ends
                // in IllegalStateException.
                Object service = Class.forName(info.serviceInfo.name).newInstance();
                if (type.isInstance(service)) {
                    result.add(type.cast(service));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create " + info.serviceInfo.name, e);
            }
        }
        return result;
    }
}
