/*
 * Base push handler that turns each IPushHandler command into an overridable on* hook and then
 * reports the outcome through CommandMessageDispatcher. register, unRegister, setAlias and
 * unSetAlias take the Android Context from the push context and call the matching hook. Of these,
 * only unRegister, setAlias and unSetAlias then dispatch a command bean, and that bean's flag
 * comes from isDispatchToQReceiver. Every on* hook is empty here, so a subclass that overrides
 * none of them only dispatches. Per-brand credentials live in the app_push_setting preferences,
 * keyed by brand tag and package name, and are shared by the static getters and the protected
 * putters.
 */
package com.vellario.common.push.handler;

import android.content.Context;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.dispatcher.CommandMessageDispatcher;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.platform.QPushContext;
import com.vellario.common.push.utils.QLogger;
import com.vellario.common.push.utils.QPreferenceUtil;

/**
 * 推送处理
 */
public abstract class AbstractHandler implements IPushHandler {

    /**
     * These constants are appended after the tag and the package name, so for tag OPPO in package
     * a.b the app key is stored under "OPPO.a.b.app_key".
     */
    private static final String KEY_APP_KEY_PREFIX = ".app_key";
    private static final String KEY_APP_ID_PREFIX = ".app_id";
    private static final String KEY_APP_SECRET_PREFIX = ".app_secret";
    private static final String KEY_APP_COMPANY_TOKEN = ".company_token";
    private static final String APP_PUSH_SETTING_PREFERENCE_NAME = "app_push_setting";

    /**
     * appSecret is dropped; only appId and appKey reach onRegister, and no result is dispatched
     * here.
     */
    @Override
    public void register(QPushContext pushContext, String appId, String appKey, String appSecret) {
        Context context = pushContext.channel().context();
        onRegister(context, appId, appKey);
    }

    @Override
    public void unRegister(QPushContext pushContext) {
        Context context = pushContext.channel().context();
        // Only the MEIZU brand gets stored credentials, read from preferences by brand name; every
        // other brand's hook receives a null appId and appKey.
        if (BrandType.MEIZU.name().equals(getBrandName())) {
            String appId = getAppId(context, getBrandName());
            String appKey = getAppKey(context, getBrandName());
            onUnRegister(context, appId, appKey);
        } else {
            onUnRegister(context, null, null);
        }
        // BrandType.valueOf needs getBrandName to return an exact enum constant name, or it throws
        // IllegalArgumentException. For unregister the dispatched result is an empty string.
        dispatcherToQReceiver(context, BrandType.valueOf(getBrandName()), CommandType.UNREGISTER,
                isDispatchToQReceiver(CommandType.UNREGISTER), "");
    }

    @Override
    public void setAlias(QPushContext pushContext, String alias) {
        Context context = pushContext.channel().context();
        if (BrandType.MEIZU.name().equals(getBrandName())) {
            String appId = getAppId(context, getBrandName());
            String appKey = getAppKey(context, getBrandName());
            onSetAlias(context, appId, appKey, alias);
        } else {
            onSetAlias(context, null, null, alias);
        }
        // The alias itself is the dispatched commandResult, sent after the hook returns.
        dispatcherToQReceiver(context, BrandType.valueOf(getBrandName()), CommandType.SET_ALIAS,
                isDispatchToQReceiver(CommandType.SET_ALIAS), alias);
    }

    @Override
    public void unSetAlias(QPushContext pushContext, String alias) {
        Context context = pushContext.channel().context();
        if (BrandType.MEIZU.name().equals(getBrandName())) {
            String appId = getAppId(context, getBrandName());
            String appKey = getAppKey(context, getBrandName());
            onUnsetAlias(context, appId, appKey, alias);
        } else {
            onUnsetAlias(context, null, null, alias);
        }
        dispatcherToQReceiver(context, BrandType.valueOf(getBrandName()), CommandType.UNSET_ALIAS,
                isDispatchToQReceiver(CommandType.UNSET_ALIAS), alias);
    }

    @Override
    public void recycle(QPushContext pushContext) {
        onRecycle(pushContext.channel().context());
    }

    /**
     * Returns false for every command; subclasses override it to choose which commands are
     * dispatched with the flag set to true.
     */
    protected boolean isDispatchToQReceiver(CommandType commandType) {
        return false;
    }

    /**
     * getAppId reads the same key this writes, so the tag must match between the two;
     * AppSettingHandler and the MEIZU branch both pass BrandType names.
     */
    protected void putAppId(Context context, String tag, String appId) {
        QPreferenceUtil.putStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_ID_PREFIX, appId);
    }

    public static String getAppId(Context context, String tag) {
        return QPreferenceUtil.getStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_ID_PREFIX);
    }

    protected void putAppKey(Context context, String tag, String appKey) {
        QPreferenceUtil.putStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_KEY_PREFIX, appKey);
    }

    public static String getAppKey(Context context, String tag) {
        return QPreferenceUtil.getStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_KEY_PREFIX);
    }

    protected void putAppSecret(Context context, String tag, String appSecret) {
        QPreferenceUtil.putStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_SECRET_PREFIX, appSecret);
    }

    public static String getAppSecret(Context context, String tag) {
        return QPreferenceUtil.getStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_SECRET_PREFIX);
    }

    /**
     * The company token uses the same key scheme with the .company_token suffix and, unlike the
     * other putters, is public and static.
     */
    public static void putCompanyToken(Context context, String tag, String companyToken) {
        QPreferenceUtil.putStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_COMPANY_TOKEN, companyToken);
    }

    public static String getCompanyToken(Context context, String tag) {
        return QPreferenceUtil.getStringByKey(context, APP_PUSH_SETTING_PREFERENCE_NAME, tag + "." + context.getPackageName() + KEY_APP_COMPANY_TOKEN);
    }

    public static String getDeviceId(Context context) {
        return null;
    }

    public static void putDeviceId(Context context, String deviceId) {
    }

    /**
     * 将命令结果分发给接收者
     */
    public void dispatcherToQReceiver(Context context, BrandType brandType, CommandType
            commandType, boolean dispatchToQcwReceiver, String commandResult) {
        // Builds a QPushCommandBean with brand, command type and result, leaving its code and
        // message unset. It then hands the bean and the flag to a new CommandMessageDispatcher and
        // dispatches it.
        QLogger.i(this, "dispatcherToQcwReceiver to brand " + brandType + " commandType "
                + commandType + " commandResult " + commandResult);
        CommandMessageDispatcher.create(context,
                QPushCommandBean.builder()
                        .brandType(brandType)
                        .commandType(commandType)
                        .commandResult(commandResult)
                        .build(),
                dispatchToQcwReceiver).dispatch();
    }

    /**
     * Builds and dispatches the same bean as the other overload, but also sets its message field.
     */
    public void dispatcherToQReceiver(Context context, BrandType brandType, CommandType
            commandType, boolean dispatchToQcwReceiver, String commandResult, String message) {
        QLogger.i(this, "dispatcherToQReceiver to brand " + brandType + " commandType " + commandType + " commandResult " + commandResult);
        CommandMessageDispatcher.create(context,
                QPushCommandBean.builder()
                        .brandType(brandType)
                        .commandType(commandType)
                        .commandResult(commandResult)
                        .message(message)
                        .build(),
                dispatchToQcwReceiver).dispatch();
    }

    /**
     * No-op defaults: a subclass overrides only the hooks its SDK needs, and each inherited one
     * leaves the base command method doing nothing but dispatch.
     */
    public void onRegister(Context context, String appId, String appKey) {

    }

    public void onUnRegister(Context context, String appId, String appKey) {

    }

    public void onSetAlias(Context context, String appId, String appKey, String alias) {

    }

    public void onUnsetAlias(Context context, String appId, String appKey, String alias) {

    }

    public void onRecycle(Context context) {
    }
}
