/*
 * Withdrawal screen with two bottom popups: a password input opened by the confirm button and a
 * bank picker opened by the bank row. Each popup is created lazily on first use, kept in a field
 * and reused on later clicks. The password popup's callbacks receive the finished input and the
 * forget-password tap, which opens ForgetPasswordActivity. Any popup still showing is dismissed in
 * onStop.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View

import com.vellario.common.base.BaseActivity
import com.vellario.common.widgets.pop.InputPasswordPop
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.WithdrawVMImpl
import com.vellario.tms.widgets.pop.SelectBankPop
import com.qcloud.qclib.toast.QToast
import kotlinx.android.synthetic.main.activity_withdraw.*

/**
 * <pre>
 *     @FileName: WithdrawActivity.kt
 *     @Description: 提现页
 * </pre>
 */
class WithdrawActivity : BaseActivity<WithdrawVMImpl>() {

    // Both fields stay null until their trigger is first clicked. After that the same instance is
    // reused.
    private var mPasswordPop: InputPasswordPop? = null
    private var mSelectBankPop: SelectBankPop? = null

    override fun initViewModel(): Class<WithdrawVMImpl> {
        return WithdrawVMImpl::class.java
    }

    override fun initViewAndData() {
        btn_confirm_withdraw.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The popup is built only on the first click. Later clicks show the existing
                // instance again.
                if (mPasswordPop == null) {
                    initPasswordPop()
                }
                mPasswordPop?.showAtLocation(btn_confirm_withdraw, Gravity.BOTTOM, 0, 0)
            }
        })
        layout_bank?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSelectBankPop()
            }
        })
    }

    private fun initPasswordPop() {
        // The null check keeps a single instance, but the listener is reassigned on every call.
        if (mPasswordPop == null) {
            mPasswordPop = InputPasswordPop(this)
        }
        mPasswordPop?.onFinishListener = (object : InputPasswordPop.OnFinishListener {
            override fun onFinish(password: String) {
                QToast.show(this@WithdrawActivity, password)
            }

            // The forget link opens the reset screen while this activity stays underneath.
            override fun onForgetClick() {
                ForgetPasswordActivity.openActivity(this@WithdrawActivity)
            }
        })
    }

    private fun showSelectBankPop() {
        if (mSelectBankPop == null) {
            mSelectBankPop = SelectBankPop(this)
        }
        mSelectBankPop?.showAtLocation(layout_bank, Gravity.BOTTOM, 0, 0)
    }

    // Closes whichever popups are open when the activity stops, so none stays on screen once the
    // activity is no longer visible. Popups that are not showing are left alone.
    override fun onStop() {
        super.onStop()
        mPasswordPop?.apply {
            if (this.isShowing) {
                dismiss()
            }
        }
        mSelectBankPop?.apply {
            if (this.isShowing) {
                dismiss()
            }
        }
    }

    companion object {

        /**
         * Starts this screen from any Context with no extras.
         */
        fun openActivity(context: Context) {
            val intent = Intent(context, WithdrawActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_withdraw
    }
}
