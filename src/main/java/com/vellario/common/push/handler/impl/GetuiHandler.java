/*
 * Handler for the OTHER brand whose on* hooks all do nothing, so no SDK is called and the base
 * command methods only dispatch results. It sets the dispatch flag for SET_ALIAS, UNREGISTER and
 * REGISTER.
 */
package com.vellario.common.push.handler.impl;

import android.content.Context;

import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.platform.QPushContext;
import com.vellario.common.push.utils.QPushUtil;

public class GetuiHandler extends AbstractHandler {

    @Override
    public void onRegister(Context context, String appId, String appKey) {
    }

    @Override
    public void onUnRegister(Context context, String appId, String appKey) {
    }

    @Override
    public void onSetAlias(Context context, String appId, String appKey, String alias) {
    }

    @Override
    public void onUnsetAlias(Context context, String appId, String appKey, String alias) {
    }

    /**
     * True when QPushUtil reports the device manufacturer as matching OTHER.
     */
    @Override
    public boolean isCurrentModel(QPushContext pushContext) {
        return QPushUtil.isCurrentPhoneManufacturer(pushContext.channel().context(), BrandType.OTHER);
    }

    @Override
    public String getBrandName() {
        return BrandType.OTHER.name();
    }

    /**
     * UNSET_ALIAS and ERROR fall out of the switch and return false.
     */
    @Override
    protected boolean isDispatchToQReceiver(CommandType commandType) {
        switch (commandType) {
            case SET_ALIAS:
            case UNREGISTER:
            case REGISTER:
                return true;
        }
        return false;
    }
}
