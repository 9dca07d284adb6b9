/*
 * Shows a recharge success notice whose only button, btn_back, dismisses it without calling
 * onDialogBtnClickListener, so callers get no click callback from it.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog

/**
 * 充值成功提示对话框
 */
class RechargeSuccessDialog(context: Context) : CommonDialog(context) {

    override fun getViewId(): Int {
        return R.layout.dialog_recharge_success
    }

    override fun initDialog() {
        val ivClose = findViewById<AppCompatTextView>(R.id.btn_back)
        ivClose.setOnClickListener {
            dismiss()
        }
    }
}
