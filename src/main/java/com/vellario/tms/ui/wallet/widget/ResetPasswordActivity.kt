/*
 * Resets the payment password in three steps: verify the old password, enter the new one, then
 * confirm it. A step 1 entry is sent to the view model, and step moves on only when
 * verifyOldPasswordRes reports success. Step 2 stores the first new entry locally. The final step
 * compares the two entries and, if they match, sends resetPassword with the old and new passwords.
 * A loading dialog is started before each request and stopped in the matching observer.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.vellario.common.ui.activity.PasswordActivity
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.ResetPasswordVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

/**
 * 重置支付密码
 */
class ResetPasswordActivity : PasswordActivity<ResetPasswordVMImpl>() {

    /**
     * Saved in step 1 because resetPassword needs it again at the end.
     */
    private var oldPassword = ""
    private var password = ""
    /**
     * 1 is the old password, 2 the first new entry, and 3 the confirmation, which the else branch
     * handles.
     */
    private var step = 1

    override fun initViewModel(): Class<ResetPasswordVMImpl> {
        return ResetPasswordVMImpl::class.java
    }

    override fun initTitle(): String {
        return getString(R.string.title_reset_pay_password)
    }

    override fun finishInput(password: String) {
        when(step){
            1->{
                // step is not changed here. If verification fails, the next entry is treated as
                // the old password again.
                startLoadingDialog()
                oldPassword = password
                mViewModel?.verifyOldPassword(password)
                clearPassword()
            }
            2->{
                //第一次输入新密码的步骤
                this.password = password
                step++
                setTip(getString(R.string.tip_input_new_pay_password_again))
                clearPassword()
            }
            else->{
                // Example: new entries 111111 and 222222 fail the check, so step returns to 2 and
                // both must be entered again. Two matching entries send the reset request.
                if(check(this.password,password)){
                    //验证两次新密码是否一致
                    //重置支付密码 请求
                    mViewModel?.resetPassword(oldPassword,password)
                    // The loading dialog is stopped by the resetPasswordRes observer.
                    startLoadingDialog()
                }else{
                    //不一致重新输入新密码
                    step = 2
                    clearPassword()
                    setTip(getString(R.string.tip_input_new_pay_password))
                }
            }
        }

    }

    override fun initViewAndData() {
        super.initViewAndData()
        setTip(getString(R.string.tip_input_old_pay_password))
    }

    override fun bindData() {
        super.bindData()
        //验证旧密码 结果
        mViewModel?.verifyOldPasswordRes?.observe(this,Observer<LoadResBean>{
            stopLoadingDialog()
            if(it.isHandle){
                // This is the only place step moves past 1.
                step++
                setTip(getString(R.string.tip_input_new_pay_password))
            }else{
                QToast.show(this,it.message)
            }
        })
        //重置支付密码 结果
        mViewModel?.resetPasswordRes?.observe(this,Observer<LoadResBean>{
            stopLoadingDialog()
            if(it.isHandle){
                //重置支付密码成功
                QToast.show(this,R.string.toast_reset_pay_password_success)
                finish()
            }else{
                // On failure step stays at 3, so the next entry is compared with the same first
                // new entry.
                QToast.show(this,it.message)
            }
        })
    }

    private fun check(password1: String,password2:String):Boolean{
        //验证两次新密码是否一致
        if(!StringUtil.isEquals(password1,password2)){
            // check shows the mismatch toast itself before returning false.
            QToast.show(this,R.string.toast_password_not_same)
            return false
        }
        return true
    }

    companion object{
        /**
         * Starts the screen with no extras.
         */
        fun openActivity(context: Context){
            val intent = Intent(context,ResetPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
