/*
 * Sets a payment password by asking for it twice. The first entry is stored, and the second must
 * match it before WalletActivity opens and this screen closes. On a mismatch a reset button
 * appears, and onBtnClick returns the flow to the first entry. isSetNew comes from the intent and
 * only changes which tips and success toast are shown. A separate observer on the view model's
 * resultValue toasts and closes on success, or returns to the first step on failure.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.vellario.common.ui.activity.PasswordActivity
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.PayPasswordVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

/**
 * 设置支付密码
 */
class PayPasswordActivity : PasswordActivity<PayPasswordVMImpl>() {

    /**
     * Step 1 means the next input is the first entry. Any other value means the next input is
     * compared with the stored one.
     */
    private var step = 1//当前步骤，默认第一步
    /**
     * Keeps the first entry. The parameter of finishInput shadows this field, which is why the
     * code writes this.password.
     */
    private var password = ""//第一次输入的密码
    /**
     * Read once from the IS_SET_NEW extra, defaulting to false.
     */
    private var isSetNew = false

    override fun initViewModel(): Class<PayPasswordVMImpl> {
        return PayPasswordVMImpl::class.java
    }

    override fun initTitle(): String {
        return getString(R.string.title_set_pay_password)
    }

    override fun finishInput(password: String) {
        if(step == 1){
            this.password = password
            clearPassword()
            setTip(if(isSetNew)getString(R.string.tip_set_new_pay_password_again)
                else getString(R.string.tip_input_pay_password_again))
            step++
        }else{
            // Example: entering 123456 and then 123456 opens the wallet. If the second entry is
            // 654321, step stays 2, so each later entry is still compared with 123456 until the
            // reset button is pressed.
            if(check(this.password,password)){//验证成功，跳转到钱包
                WalletActivity.openActivity(this)
                finish()
            }else{
                // The button shown here is handled by onBtnClick.
                showBtn(true)//验证失败重置
                setErrTip(getString(R.string.toast_password_not_same))//提示两次密码不一样
            }
        }

    }

    override fun onBtnClick() {
        //重置
        step = 1
        clearPassword()
        showBtn(false)
        setErrTip("")//清空提示
        setTip(if(isSetNew)getString(R.string.tip_set_new_pay_password)
        else getString(R.string.tip_set_password_open_wallet))
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // The extra key must match the one written in openActivity.
        isSetNew = intent.getBooleanExtra("IS_SET_NEW",false)
        setTip(if(isSetNew)getString(R.string.tip_set_new_pay_password)
        else getString(R.string.tip_set_password_open_wallet))
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.resultValue?.observe(this, Observer<LoadResBean> {
            // Result handling only happens while isRunning() returns true.
            if(isRunning()){
                stopLoadingDialog()
                if(it.isHandle){
                    if(isSetNew) {
                        QToast.show(this, R.string.toast_change_pay_password_success)
                    }else{
                        QToast.show(this, R.string.toast_open_wallet_success)//提示开通成功
                        WalletActivity.openActivity(this)
                    }
                    finish()
                }else{
                    QToast.show(this,it.message)
                    // A failed result sends the user back to the first entry.
                    step = 1
                    clearPassword()
                    setTip(getString(R.string.tip_set_password_open_wallet))
                }
            }
        })
    }

    /**
     * Returns true only when StringUtil.isEquals holds. It shows nothing itself; the caller sets
     * the error tip.
     */
    private fun check(password1: String,password2: String) : Boolean{
        //验证两次输入是否一致
        if(!StringUtil.isEquals(password1,password2)){
            //两次输入不一致
            //已经在页面上提示报错信息
            return false
        }
        //验证成功
        return true
    }


    companion object{
        /**
         * isSetNew defaults to false, which selects the open-wallet tips and success path.
         */
        fun openActivity(context: Context,isSetNew:Boolean = false){
            val intent = Intent(context,PayPasswordActivity::class.java)
            intent.putExtra("IS_SET_NEW",isSetNew)//设置新密码
            context.startActivity(intent)
        }
    }
}
