/*
 * Handler for the GOOGLE brand that keeps every base hook empty, so its commands only dispatch
 * results.
 */
package com.vellario.common.push.handler.impl;

import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.enums.CommandType;
import com.vellario.common.push.handler.AbstractHandler;
import com.vellario.common.push.platform.QPushContext;

public class GoogleHandler extends AbstractHandler {

    @Override
    public boolean isCurrentModel(QPushContext pushContext) {
        return false;
    }

    @Override
    public String getBrandName() {
        return BrandType.GOOGLE.name();
    }

    /**
     * Uses the same flag set as GetuiHandler: SET_ALIAS, UNREGISTER and REGISTER return true, and
     * all others return false.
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
