/*
 * Dispatcher for SET_ALIAS commands. It reports the brand's push channel and token to the server
 * and broadcasts the result from the request callback.
 */
package com.vellario.common.push.dispatcher;

import android.content.Context;

import com.vellario.common.beans.SubAliasStatus;
import com.vellario.common.module.IPushModel;
import com.vellario.common.module.impl.PushModelImpl;
import com.vellario.common.push.beans.QPushCommandBean;
import com.vellario.common.push.beans.QPushRegisterBean;
import com.vellario.common.push.enums.BrandType;
import com.vellario.common.push.utils.QLogger;
import com.qcloud.qclib.callback.DataCallback;

public class SetAliasDispatcher extends CommandMessageDispatcher<SubAliasStatus> {

    /**
     * Each dispatcher builds its own model, and with it its own API proxy.
     */
    private IPushModel mRequest = new PushModelImpl();

    public SetAliasDispatcher(Context context, QPushCommandBean commandBean) {
        super(context, commandBean);
    }

    @Override
    public SubAliasStatus requestPlatform() {
        SubAliasStatus status = new SubAliasStatus();

        // A null brand type throws NullPointerException at name() before any request is made.
        BrandType brand = qCommand.getBrandType();
        String token = getCompanyToken(brand.name());
        QLogger.e(this, "curr brand = " + brand.name() + ", token = " + token);
        // The returned status stays empty. The outcome lands on qCommand when the callback fires:
        // 200 and the token on success, the server code on error. It is broadcast from there.
        boolean sendToReceiver = isSendToReceiver;
        // Cleared before the request because runDispatch reads this field as soon as
        // requestPlatform returns, which can be before the callback fires; the callback uses the
        // captured copy instead.
        isSendToReceiver = false;
        mRequest.setPushType(
                brand.code(),
                token,
                new DataCallback<QPushRegisterBean>() {
                    @Override
                    public void onSuccess(QPushRegisterBean qPushRegisterBean, String msg) {
                        // On success, the token that was sent becomes the command result,
                        // alongside code 200 and the server message.
                        qCommand.setCommandResult(token);
                        qCommand.setCode(200);
                        qCommand.setMessage(msg);
                        if (sendToReceiver) sendMessageToQReceiver();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        qCommand.setCode(code);
                        qCommand.setMessage(msg);
                        if (sendToReceiver) sendMessageToQReceiver();
                    }
                });
        return status;
    }
}
