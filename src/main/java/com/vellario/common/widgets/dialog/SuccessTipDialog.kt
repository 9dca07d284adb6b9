/*
 * Simple confirmation dialog with a title, a tip and one button, each of which can be set from a
 * resource id or a string. Pressing the button closes the dialog first and then reports the click
 * to the inherited listener.
 */
package com.vellario.common.widgets.dialog

import android.content.Context

import com.vellario.common.R
import com.qcloud.qclib.base.CommonDialog

import kotlinx.android.synthetic.main.dialog_success_tip.*

class SuccessTipDialog(context: Context): CommonDialog(context) {

    override fun getViewId() = R.layout.dialog_success_tip

    override fun initDialog() {
        btn_ok.setOnClickListener {
            dismiss()
            onDialogBtnClickListener?.onBtnClick(it)
        }
    }

    fun setTitleRes(titleRes: Int) {
        tv_title.setText(titleRes)
    }

    fun setTitleText(title: String) {
        tv_title.text = title
    }

    fun setTipRes(tipRes: Int) {
        tv_tip.setText(tipRes)
    }

    fun setTipText(tip: String) {
        tv_tip.text = tip
    }

    fun setBtnName(nameRes: Int) {
        btn_ok.setText(nameRes)
    }

    fun setBtnName(name: String) {
        btn_ok.text = name
    }
}
