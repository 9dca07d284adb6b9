/*
 * Builds chat rows as plain TextViews. A recalled message shows its text centered in gray with no
 * label. textRow is the shared builder that the other presenters call with their own label and
 * gravity.
 */
package com.vellario.chat.presenter

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.BaseAdapter
import android.widget.TextView
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter

/**
 * 撤回的消息：居中的灰字提示
 */
class EaseChatRecallPresenter : EaseChatRowPresenter() {
    override fun onCreateChatRow(context: Context, message: EMMessage, position: Int, adapter: BaseAdapter): View =
        textRow(context, message, "", Gravity.CENTER).apply { setTextColor(Color.GRAY) }
}

/** 一行文字：标签加消息的文字 */
internal fun textRow(context: Context, message: EMMessage, label: String, gravity: Int): TextView {
    val row = TextView(context)
    // Padding is 10dp converted to pixels. At density 2 that gives 20 px on the left and right and
    // 10 px on the top and bottom.
    val pad = (10 * context.resources.displayMetrics.density).toInt()
    row.setPadding(pad, pad / 2, pad, pad / 2)
    row.gravity = gravity
    // The body is cast to a text body, so callers must only pass messages whose body is an
    // EMTextMessageBody.
    row.text = label + (message.body as EMTextMessageBody).message
    return row
}
