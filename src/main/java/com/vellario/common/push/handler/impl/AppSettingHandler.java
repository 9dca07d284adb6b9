/*
 * Picks a push brand from the phone's manufacturer and registers through the push context. The
 * credentials come from preferences or, failing that, from manifest meta-data. Its unregister and
 * alias calls go straight to the push context, so unlike the base class it dispatches no command
 * results.
 */
package com.vellario.common.push.handler.impl;

import android.content.Context;
import android.text.TextUtils;

import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.platform.QPushContext;
import com.vellario.common.push.utils.QLogger;
import com.vellario.common.push.utils.QPushUtil;

/**
 * 从app配置中获取信息接入推送通道
 */
public class AppSettingHandler extends AbstractHandler {

    /**
     * Reports DEFAULT, the one brand name fromValue never yields.
     */
    @Override
    public String getBrandName() {
        return BrandType.DEFAULT.name();
    }

    /**
     * The checks run in a fixed order (MEIZU, XIAOMI, HUAWEI, OPPO, VIVO) and the first match
     * wins. Only MEIZU, XIAOMI and OPPO get credentials; the rest register with three nulls. The
     * appId, appKey and appSecret arguments are ignored.
     */
    @Override
    public void register(QPushContext pushContext, String appId, String appKey, String appSecret) {
        Context context = pushContext.channel().context();
        if (QPushUtil.isCurrentPhoneManufacturer(context, BrandType.MEIZU)) {
            setAppInfo(pushContext, BrandType.MEIZU);
        } else if (QPushUtil.isCurrentPhoneManufacturer(context, BrandType.XIAOMI)) {
            setAppInfo(pushContext, BrandType.XIAOMI);
        } else if (QPushUtil.isCurrentPhoneManufacturer(context, BrandType.HUAWEI)) {
            pushContext.doRegister(null, null, null);
        } else if (QPushUtil.isCurrentPhoneManufacturer(context, BrandType.OPPO)) {
            setAppInfo(pushContext, BrandType.OPPO);
        } else if (QPushUtil.isCurrentPhoneManufacturer(context, BrandType.VIVO)) {
            pushContext.doRegister(null, null, null);
        } else {
            QLogger.e(this, "current device model is other");
            pushContext.doRegister(null, null, null);
        }
    }

    /**
     * Each credential is read from preferences first. When that is empty, the manifest meta-data
     * named by the brand plus _APP_ID, _APP_KEY or _APP_SECRET is read, and a non-empty value is
     * cached, so later calls find it in preferences. For OPPO with nothing stored, OPPO_APP_KEY
     * from the manifest is saved under OPPO.<package>.app_key. Values that are still empty go to
     * doRegister unchanged.
     */
    void setAppInfo(QPushContext pushContext, BrandType brandType) {
        Context context = pushContext.channel().context();
        QLogger.e(this, "current device model is " + brandType.name());
        String cpAppId = getAppId(context, brandType.name());
        String cpAppKey = getAppKey(context, brandType.name());
        String cpAppSecret = getAppSecret(context, brandType.name());
        if (TextUtils.isEmpty(cpAppId)) {
            cpAppId = QPushUtil.getMetaStringValueByName(context, brandType.name() + "_APP_ID");
            if (!TextUtils.isEmpty(cpAppId)) {
                QLogger.e(this, "store cpAppId " + cpAppId + " from manifest");
                putAppId(context, brandType.name(), cpAppId);
            }
        }
        if (TextUtils.isEmpty(cpAppKey)) {
            cpAppKey = QPushUtil.getMetaStringValueByName(context, brandType.name() + "_APP_KEY");
            if (!TextUtils.isEmpty(cpAppKey)) {
                QLogger.e(this, "store cpAppKey " + cpAppKey + " from manifest");
                putAppKey(context, brandType.name(), cpAppKey);
            }
        }
        if (TextUtils.isEmpty(cpAppSecret)) {
            cpAppSecret = QPushUtil.getMetaStringValueByName(context, brandType.name() + "_APP_SECRET");
            if (!TextUtils.isEmpty(cpAppSecret)) {
                putAppSecret(context, brandType.name(), cpAppSecret);
            }
        }
        QLogger.i(this, "cpAppId " + cpAppId + " cpAppKey " + cpAppKey + " doRegister");
        pushContext.doRegister(cpAppId, cpAppKey, cpAppSecret);
    }

    @Override
    public void unRegister(QPushContext pushContext) {
        pushContext.doUnRegister();
    }

    @Override
    public void setAlias(QPushContext pushContext, String alias) {
        pushContext.doSetAlias(alias);
    }

    @Override
    public void unSetAlias(QPushContext pushContext, String alias) {
        pushContext.doUnSetAlias(alias);
    }


    /**
     * Returns true for any push context.
     */
    @Override
    public boolean isCurrentModel(QPushContext pushContext) {
        return true;
    }

}
