/*
 * A dialog that shows the withdraw success layout. Its only wired action is the back button, which
 * closes the dialog.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog

class WithdrawSuccessDialog(context: Context) : CommonDialog(context){
    override fun getViewId(): Int {
        return R.layout.dialog_withdraw_success
    }

    override fun initDialog() {
        findViewById<AppCompatTextView>(R.id.btn_back).setOnClickListener { dismiss() }
    }
}
