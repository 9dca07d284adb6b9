/*
 * Shown after registration, offering to bind a driver, bind a vehicle, or finish. All three
 * buttons run the same steps: pass the clicked view to onDialogBtnClickListener and then dismiss,
 * so the caller picks the next step by the view's id.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog

/**
 * 注册成功后提示dialog
 */
class RegisterSuccessDialog(context: Context) : CommonDialog(context) {

    override fun getViewId(): Int {
        return R.layout.dialog_register_success
    }

    override fun initDialog() {
        val tvBindDriver = findViewById<AppCompatTextView>(R.id.btn_bind_driver)
        tvBindDriver.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }

        val tvBindCoach = findViewById<AppCompatTextView>(R.id.btn_bind_car)
        tvBindCoach.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }

        val tvFinish = findViewById<AppCompatTextView>(R.id.btn_finish)
        tvFinish.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
    }
}
