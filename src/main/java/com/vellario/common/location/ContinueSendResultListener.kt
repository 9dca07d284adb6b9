/*
 * Wraps a result callback around up to two optional follow-up actions. On success it runs action
 * and then action1, ignoring the returned list; on failure it only logs a warning through Timber
 * and LogcatHelper and runs neither action.
 */
package com.vellario.common.location

import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.vellario.common.utils.LogcatHelper
import timber.log.Timber

internal class ContinueSendResultListener(
    action: (() -> Unit)?, action1: (() -> Unit)?
) : OnResultListener {

    private var action: (() -> Unit)? = null
    private var action1: (() -> Unit)? = null

    init {
        this.action = action
        this.action1 = action1
    }

    override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
        action?.invoke()
        action1?.invoke()
    }

    override fun onFailure(errCode: String?, errMessage: String?) {
        Timber.w("继续发送定位前获取SDK授权失败")
        LogcatHelper.instance.log("继续发送定位前获取SDK授权失败")
    }
}
