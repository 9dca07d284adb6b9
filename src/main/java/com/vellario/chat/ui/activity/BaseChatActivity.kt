/*
 * Registers the activity with EaseUI each time it resumes and removes it when it stops, so EaseUI
 * sees a chat screen in front during that span.
 */
package com.vellario.chat.ui.activity

import com.hyphenate.easeui.EaseUI
import com.vellario.common.base.BaseActivity
import com.vellario.common.compatible.BaseViewModel

/**
 * 聊天里的页面：在前台时算作聊天在看，新消息不再发通知
 */
abstract class BaseChatActivity<VM : BaseViewModel> : BaseActivity<VM>() {

    override fun onResume() {
        super.onResume()
        EaseUI.getInstance().pushActivity(this)
    }

    override fun onStop() {
        super.onStop()
        EaseUI.getInstance().popActivity(this)
    }
}
