/*
 * Shows a loading layout in a dialog that outside touches cannot dismiss, with a message line that
 * hides itself when there is no text.
 */
package com.qcloud.qclib.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView
import com.qcloud.qclib.R

/**
 * 加载中对话框：转圈加一行说明，不能点外面关闭
 */
class LoadingDialog(context: Context) : Dialog(context, R.style.QcLoadingDialog) {

    private val mTvMessage: TextView

    init {
        setContentView(R.layout.qc_dialog_loading)
        // Throws if the layout lacks tv_loading_message.
        mTvMessage = findViewById(R.id.tv_loading_message)!!
        setCanceledOnTouchOutside(false)
        // Starts with no message, so the line stays hidden until withMessage sets one.
        withMessage(null)
    }

    /**
     * 设置说明文字，null 或空时不显示文字
     */
    fun withMessage(message: String?): LoadingDialog {
        mTvMessage.text = message
        mTvMessage.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        return this
    }
}
