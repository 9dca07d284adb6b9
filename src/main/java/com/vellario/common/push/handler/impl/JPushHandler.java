/*
 * Handler for the OTHER brand backed by the JPush SDK: registration initialises the SDK and
 * reports the registration ID, and alias changes go through TagAliasOperatorHelper. Unregistering
 * calls no SDK method and only dispatches through the base class. Its dispatch flag covers
 * SET_ALIAS, UNSET_ALIAS and REGISTER, while GetuiHandler covers UNREGISTER in place of
 * UNSET_ALIAS.
 */
package com.vellario.common.push.handler.impl;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.dispatcher.CommandMessageDispatcher;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.platform.QPushContext;
import com.vellario.common.push.utils.QLogger;
import com.vellario.common.push.utils.QPushUtil;
import com.vellario.common.utils.TagAliasOperatorHelper;

public class JPushHandler extends AbstractHandler {

    @Override
    public void onRegister(Context context, String appId, String appKey) {
        QLogger.e(this, "初始化极光推送");
        // 设置开启日志,发布时请关闭日志
        JPushInterface.setDebugMode(true);
        // 初始化 JPush
        JPushInterface.init(context);
        //推送注册信息
        String registrationId = JPushInterface.getRegistrationID(context);
        QLogger.e(this, "registrationId = " + registrationId);
        // The REGISTER result is dispatched here, since the base register method dispatches
        // nothing. The bean has code 200 and carries the registration ID as both result and extra.
        CommandMessageDispatcher.create(context,
                QPushCommandBean.builder().code(200)
                        .message("初始化极光推送成功")
                        .brandType(BrandType.OTHER)
                        .commandResult(registrationId)
                        .commandType(CommandType.REGISTER)
                        .extra(registrationId)
                        .build(),true).dispatch();
        // Stores an empty company token under OTHER, overwriting any earlier value.
        putCompanyToken(context, BrandType.OTHER.name(), "");
    }

    @Override
    public void onUnRegister(Context context, String appId, String appKey) {
        super.onUnRegister(context, appId, appKey);
    }

    @Override
    public void onSetAlias(Context context, String appId, String appKey, String alias) {
        QLogger.i(this, "设置别名: " + alias);
        // The alias goes into a TagAliasBean that the TagAliasOperatorHelper singleton then
        // handles.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.setAction(2);
        tagAliasBean.setAlias(alias);
        tagAliasBean.setAliasAction(true);
        TagAliasOperatorHelper.Companion.getInstance().handleAction(context, 1008, tagAliasBean);
    }

    @Override
    public void onUnsetAlias(Context context, String appId, String appKey, String alias) {
        QLogger.i(this, "取消别名: " + alias);
        // The alias argument is only logged; the bean clears the alias with an empty string and a
        // different action value.
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        tagAliasBean.setAction(3);
        tagAliasBean.setAlias("");
        tagAliasBean.setAliasAction(true);
        TagAliasOperatorHelper.Companion.getInstance().handleAction(context, 1008, tagAliasBean);
    }

    @Override
    public boolean isCurrentModel(QPushContext pushContext) {
        return QPushUtil.isCurrentPhoneManufacturer(pushContext.channel().context(),BrandType.OTHER);
    }

    @Override
    public String getBrandName() {
        return BrandType.OTHER.name();
    }

    @Override
    protected boolean isDispatchToQReceiver(CommandType commandType) {
        switch (commandType) {
            case SET_ALIAS:
            case UNSET_ALIAS:
            case REGISTER:
                return true;
        }
        return false;
    }
}
