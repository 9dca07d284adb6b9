/*
 * Shows a non-cancelable prompt asking the user to bind a carrier, with a checkbox that must be
 * ticked before confirming. initDialog wires the views once. The checkbox listener keeps isAgree
 * in step, and the confirm handler reads it. Refuse, close and an agreed confirm each pass the
 * clicked view to onDialogBtnClickListener and then dismiss, so the caller tells the buttons apart
 * by that view. setTip and setContent rewrite the title and body after setup.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.enums.ProtocolType
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast

/**
 * 绑定承运人提示框
 */
class BindCarrierDialog(context: Context) : CommonDialog(context) {

    /**
     * 是否同意承运人协议
     */
    private var isAgree = false

    override fun getViewId(): Int {
        return R.layout.dialog_bind_carrier
    }

    override fun initDialog() {
        // 点击别处不消失
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        // 文本内容
        val tvContent: AppCompatTextView = findViewById(R.id.tv_content)
        // Fills the body with a default carrier name; setContent formats the same string resource
        // with the real one.
        tvContent.text = mContext.getString(R.string.tip_bind_carrier_content, "admin")

        // 是否同意协议
        val cbAgree: AppCompatCheckBox = findViewById(R.id.cb_agree)
        // isAgree changes only here, so confirming works exactly when the box is ticked at click
        // time.
        cbAgree.setOnCheckedChangeListener { _, isChecked -> isAgree = isChecked }

        // 承运人协议
        val tvCarrierAgreement: AppCompatTextView = findViewById(R.id.tv_carrier_agreement)
        // Opens the protocol page through ARouter without dismissing, so the dialog is still there
        // to tick the box afterwards.
        tvCarrierAgreement.setOnClickListener {
            ARouter.getInstance().build("/common/ProtocolActivity")
                .withInt("TYPE", ProtocolType.DRIVER_AND_CARRIER.key)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }

        // 拒绝按钮
        val btnRefuse: AppCompatTextView = findViewById(R.id.btn_refuse)
        btnRefuse.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }

        // 确认按钮
        val btnConfirm: AppCompatTextView = findViewById(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            // 判断是否同意协议
            if (isAgree) {
                onDialogBtnClickListener?.onBtnClick(it)
                dismiss()
            } else {
                // Without agreement the dialog stays open and the listener is not called.
                QToast.show(mContext, "请先同意《司机与承运人协议》")
            }

        }

        // 关闭按钮
        val ivClose: AppCompatImageView = findViewById(R.id.iv_close)
        ivClose.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
    }

    fun setTip(tipRes: Int) {
        val tvTip: AppCompatTextView = findViewById(R.id.tv_title)
        tvTip.setText(tipRes)
    }

    fun setTip(tip: String) {
        val tvTip: AppCompatTextView = findViewById(R.id.tv_title)
        tvTip.text = tip
    }

    fun setContent(carrier: String) {
        val tvContent: AppCompatTextView = findViewById(R.id.tv_content)
        tvContent.text = mContext.getString(R.string.tip_bind_carrier_content, carrier)
    }
}
