/*
 * Implements the Xiaomi brand handler by passing register, unregister and alias calls to
 * MiPushClient. It applies itself only when the device manufacturer matches the Xiaomi brand,
 * checked through the channel's Android context. The appId and appKey are used only for
 * registration; unregister and alias calls ignore them.
 */
package com.vellario.common.push.handler.impl;

import android.content.Context;
import android.text.TextUtils;

import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.platform.QPushContext;
import com.vellario.common.push.utils.QLogger;
import com.vellario.common.push.utils.QPushUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaoMiHandler extends AbstractHandler {

    @Override
    public void onRegister(Context context, String appId, String appKey) {
        // The appId is logged in full, while a non-empty appKey is logged as "***".
        QLogger.e(this, "appId = " + appId + ", appKey = " + (TextUtils.isEmpty(appKey) ? appKey : "***"));
        // If either value is missing, nothing is sent to MiPushClient and the method just returns.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            QLogger.e(this, "xiaomi appId or appKey not null");
            return;
        }
        MiPushClient.registerPush(context, appId, appKey);
    }

    @Override
    public void onUnRegister(Context context, String appId, String appKey) {
        MiPushClient.unregisterPush(context);
    }

    @Override
    public void onSetAlias(Context context, String appId, String appKey, String alias) {
        MiPushClient.setAlias(context, alias, null);
    }

    @Override
    public void onUnsetAlias(Context context, String appId, String appKey, String alias) {
        MiPushClient.unsetAlias(context, alias, null);
    }

    @Override
    public boolean isCurrentModel(QPushContext context) {
        // The manufacturer check uses the owning channel's Context, so the channel must have been
        // built with an Activity.
        return QPushUtil.isCurrentPhoneManufacturer(context.channel().context(),
                BrandType.XIAOMI);
    }

    @Override
    public String getBrandName() {
        // The constant's name, "XIAOMI", serves as this handler's brand name and its name in the
        // channel.
        return BrandType.XIAOMI.name();
    }

    @Override
    protected boolean isDispatchToQReceiver(CommandType commandType) {
        //  小米平台 只有注销命令才分发给 QReceiver
        return CommandType.UNREGISTER == commandType;
    }
}
