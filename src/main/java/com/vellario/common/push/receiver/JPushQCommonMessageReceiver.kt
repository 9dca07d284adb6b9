/*
 * Turns the result of a JPush alias set or clear call into a QPushCommandBean and hands it to
 * CommandMessageDispatcher for immediate dispatch. A non-blank alias marks the result as SET_ALIAS
 * and a blank one as UNSET_ALIAS. An errorCode of 0 picks the success text over the failure text.
 */
package com.vellario.common.push.receiver

import android.content.Context

import cn.jpush.android.api.JPushMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.vellario.common.push.beans.QPushCommandBean
import com.vellario.common.push.dispatcher.CommandMessageDispatcher
import com.vellario.common.push.enums.BrandType
import com.vellario.common.push.enums.CommandType
import com.qcloud.qclib.utils.StringUtil

/**
 * Description:   极光推送监听
 */
class JPushQCommonMessageReceiver : JPushMessageReceiver() {

    /**
     * 极光推送别名设置
     */
    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage) {
        super.onAliasOperatorResult(context, jPushMessage)
        val message: String
        val commandType: CommandType
        val failed: String
        // The alias left in the result decides the direction: a value such as "driver01" means a
        // set finished, while an empty or null alias is read as an unset.
        if (StringUtil.isNotBlank(jPushMessage.alias)) {
            message = "设置别名成功: " + jPushMessage.alias
            commandType = CommandType.SET_ALIAS
            failed = "设置别名失败"
        } else {
            commandType = CommandType.UNSET_ALIAS
            message = "取消别名成功"
            failed = "取消别名失败"
        }
        // Both branches build the same bean except for the message. The raw JPushMessage rides
        // along as extra, and the error code is passed unchanged, so receivers can tell failures
        // apart.
        CommandMessageDispatcher.create(context,
                if (jPushMessage.errorCode == 0)
                    QPushCommandBean.builder()
                            .code(jPushMessage.errorCode)
                            .message(message)
                            .brandType(BrandType.OTHER)
                            .commandResult(jPushMessage.alias)
                            .commandType(commandType)
                            .extra(jPushMessage)
                            .build()
                else
                    QPushCommandBean.builder()
                            .code(jPushMessage.errorCode)
                            .message(failed)
                            .brandType(BrandType.OTHER)
                            .commandResult(jPushMessage.alias)
                            .commandType(commandType)
                            .extra(jPushMessage)
                            .build(), true).dispatch()
    }
}
