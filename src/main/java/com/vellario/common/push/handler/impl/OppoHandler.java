/*
 * Handler for the OPPO brand that drives the heytap PushManager SDK and reports each step through
 * CommandMessageDispatcher with the flag set to true. register is overridden to pass appKey and
 * appSecret to the SDK along with a PushAdapter whose callbacks dispatch the SDK's own result
 * codes. The unregister and alias hooks dispatch a code-200 bean before calling the SDK, so one
 * command can yield a bean right away and another when the SDK callback fires.
 * isDispatchToQReceiver keeps the base false.
 */
package com.vellario.common.push.handler.impl;

import android.content.Context;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.dispatcher.CommandMessageDispatcher;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.platform.QPushContext;
import com.vellario.common.push.utils.QLogger;
import com.vellario.common.push.utils.QPushUtil;

import java.util.ArrayList;
import java.util.List;

public class OppoHandler extends AbstractHandler {

    /**
     * This replaces the base register flow, so onRegister is not reached from here. appId is only
     * logged, and the secret is masked in the log.
     */
    @Override
    public void register(QPushContext pushContext, String appId, String appKey, String appSecret) {
        Context context = pushContext.channel().context();
        QLogger.e(this, "oppo appId = " + appId + ", appKey = " + appKey + ", appSecret = ***");
        try {
            // Any Exception from registration or from the permission request is caught and logged,
            // so none escapes to the caller.
            PushManager.getInstance().register(context, appKey, appSecret, new PushAdapter() {

                @Override
                public void onRegister(int i, String s) {
                    // The callback's code and string become the bean's code, message, result and
                    // extra, so receivers see the SDK's registration outcome.
                    QLogger.e(this, "i = " + i + ", s = " + s);
                    QPushCommandBean pushCommandBean = QPushCommandBean.builder()
                            .code(i)
                            .message(s)
                            .brandType(BrandType.OPPO)
                            .commandResult(s)
                            .commandType(CommandType.REGISTER)
                            .extra(s)
                            .build();
                    CommandMessageDispatcher.create(context,pushCommandBean,true).dispatch();
                }

                @Override
                public void onUnRegister(int i) {
                    QPushCommandBean pushCommandBean = QPushCommandBean.builder()
                            .code(i)
                            .message("取消注册成功")
                            .brandType(BrandType.OPPO)
                            .commandResult("取消注册成功")
                            .commandType(CommandType.UNREGISTER)
                            .extra("取消注册成功")
                            .build();
                    CommandMessageDispatcher.create(context,pushCommandBean,true).dispatch();
                }

                @Override
                public void onSetAliases(int i, List<SubscribeResult> list) {
                    // The subscribe results are passed as the extra, and their toString as the
                    // result.
                    QPushCommandBean pushCommandBean = QPushCommandBean.builder()
                            .code(i)
                            .message("设置别名成功")
                            .brandType(BrandType.OPPO)
                            .commandResult(list.toString())
                            .commandType(CommandType.SET_ALIAS)
                            .extra(list)
                            .build();
                    CommandMessageDispatcher.create(context,pushCommandBean,true).dispatch();
                }

                @Override
                public void onUnsetAliases(int i, List<SubscribeResult> list) {
                    QPushCommandBean pushCommandBean = QPushCommandBean.builder()
                            .code(i)
                            .message("取消别名成功")
                            .brandType(BrandType.OPPO)
                            .commandResult(list.toString())
                            .commandType(CommandType.UNSET_ALIAS)
                            .extra(list)
                            .build();
                    CommandMessageDispatcher.create(context,pushCommandBean,true).dispatch();
                }
            });
            // The notification permission request runs right after register is submitted, inside
            // the same try block.
            PushManager.getInstance().requestNotificationPermission();
        } catch (Exception e) {
            e.printStackTrace();
            QLogger.e(this,e.getLocalizedMessage());
        }
    }

    /**
     * This bean has a fixed code 200, no message and an empty result, and it is dispatched before
     * PushManager.unRegister. The adapter's onUnRegister later dispatches another bean with the
     * SDK's code, and the base unRegister dispatches one more with the flag false.
     */
    @Override
    public void onUnRegister(Context context, String appId, String appKey) {
        QPushCommandBean pushCommandBean = QPushCommandBean.builder()
                .code(200)
                .brandType(BrandType.OPPO)
                .commandResult("")
                .commandType(CommandType.UNREGISTER)
                .extra("")
                .build();
        CommandMessageDispatcher.create(context,pushCommandBean,true).dispatch();
        PushManager.getInstance().unRegister();
    }

    @Override
    public void onSetAlias(Context context, String appId, String appKey, String alias) {
        QLogger.e(this, "alias = " + alias);
        QLogger.e(this, "registerId = " + PushManager.getInstance().getRegisterID());
        // The single alias is wrapped in a list because setAliases takes a list; the registration
        // ID is only logged.
        List<String> aliases = new ArrayList<>();
        aliases.add(alias);
        QPushCommandBean pushCommandBean = QPushCommandBean.builder()
                .code(200)
                .brandType(BrandType.OPPO)
                .commandResult(aliases.toString())
                .commandType(CommandType.SET_ALIAS)
                .extra(aliases)
                .build();
        CommandMessageDispatcher.create(context,pushCommandBean,true).dispatch();
        PushManager.getInstance().setAliases(aliases);
    }

    @Override
    public void onUnsetAlias(Context context, String appId, String appKey, String alias) {
        // Unlike onSetAlias, the alias goes to both the bean and the SDK as a plain string, not a
        // list.
        QPushCommandBean pushCommandBean = QPushCommandBean.builder()
                .code(200)
                .brandType(BrandType.OPPO)
                .commandResult(alias)
                .commandType(CommandType.UNSET_ALIAS)
                .extra(alias)
                .build();
        CommandMessageDispatcher.create(context,pushCommandBean,true).dispatch();
        PushManager.getInstance().unsetAlias(alias);
    }

    @Override
    public boolean isCurrentModel(QPushContext pushContext) {
        return QPushUtil.isCurrentPhoneManufacturer(pushContext.channel().context(), BrandType.OPPO);
    }

    @Override
    public String getBrandName() {
        return BrandType.OPPO.name();
    }

}
