package com.vellario.tms.receiver

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.push.beans.QPushCommandBean
import com.vellario.common.push.beans.QPushMessageBean
import com.vellario.common.push.receiver.QPushMessageReceiver
import com.vellario.common.utils.MessageUtil
import com.vellario.tms.R
import com.vellario.tms.ui.workbench.widget.MessageCenterActivity
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.rxtask.RxScheduler
import com.qcloud.qclib.rxtask.task.UITask
import com.qcloud.qclib.utils.SharedUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class MyPushReceiver : QPushMessageReceiver() {

    override fun onQThroughMessage(context: Context, bean: QPushMessageBean) {
        Timber.e("服务器推送的透传消息: $bean")
    }

    override fun onQNotificationClicked(context: Context, bean: QPushMessageBean) {
        Timber.e("点击消息: $bean")
        jumpIntent(context)
    }

    override fun onQNotificationArrived(context: Context, bean: QPushMessageBean) {
        Timber.e("接收到的消息: $bean")
        MessageUtil.addMessageNum()
        RxScheduler.doOnUiThread(object : UITask<Void> {
            override fun doOnUIThread() {
                EventBus.getDefault().post(
                    RxBusEvent.newBuilder(R.id.id_receive_new_message).build()
                )
            }

        })
    }

    override fun onQNotificationDeleted(context: Context, bean: QPushMessageBean) {
        Timber.e("删除消息: $bean")
    }

    override fun onQCommandResult(context: Context, bean: QPushCommandBean) {
        Timber.e("命令回调: $bean")
        Timber.e("brandType = ${bean.brandType}")
        Timber.e("command type = ${bean.commandType}")
        Timber.e("command result = ${bean.commandResult}")
    }

    private fun jumpIntent(context: Context) {

        when (SharedUtil.getInt("user_type", 1)) {
            1, 2, 3, 4 -> {
                val intent = Intent(context, MessageCenterActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.putExtra("TYPE", 2)
                context.startActivity(intent)
            }
            5, 6, 7 -> ARouter.getInstance().build("/common/MessageActivity")
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            else -> ARouter.getInstance().build("/common/MessageActivity")
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
    }
}
