/*
 * A dialog that back presses and outside touches cannot cancel; it closes only through btn_ok,
 * which dismisses it first and then passes the clicked view to onDialogBtnClickListener.
 */
package com.vellario.dispatch.widgets.dialog

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.dispatch.R
import com.qcloud.qclib.base.CommonDialog

class ReviewSuccessDialog(context: Context) : CommonDialog(context) {

    override fun getViewId(): Int {
        return R.layout.dialog_review_pick_up_success
    }

    override fun initDialog() {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<AppCompatTextView>(R.id.btn_ok).setOnClickListener {
            dismiss()
            onDialogBtnClickListener?.onBtnClick(it)
        }
    }
}
