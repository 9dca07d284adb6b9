/*
 * Screen for changing the login password. When the confirm button is tapped, check reads the three
 * inputs, validates them and stores the old and new passwords in fields; the button then shows a
 * loading dialog and hands them to the view model. Errors from the view model close the dialog and
 * show a toast. When an error is marked as handled, every activity is closed and the app routes to
 * the user type selection screen.
 */
package com.vellario.common.ui.activity

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.ui.activity.viewmodel.impl.ChangePasswordVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.utils.ValidateUtil

import kotlinx.android.synthetic.main.activity_change_login_password.*

/**
 * 修改登录密码
 */
class ChangePasswordActivity : BaseActivity<ChangePasswordVMImpl>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_change_login_password
    }

    override fun initViewModel() = ChangePasswordVMImpl::class.java


    // Filled only by check, so updatePassword must run after a successful check to see the current
    // input.
    private var oldPassword = ""
    private var newPassword = ""

    override fun initViewAndData() {

        btn_confirm.setOnClickListener {
            if (check()) {
                startLoadingDialog()
                mViewModel?.updatePassword(oldPassword, newPassword)
            }
        }
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.errorValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it.message)
            // Handled errors are treated as needing a new login, so the whole activity stack is
            // cleared before routing.
            if (it.isHandle) {
                //重新登录
                BaseApplication.mAppManager?.killAllActivity()
                ARouter.getInstance().build("/app/SelectUserTypeActivity")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                finish()
            }
        })
    }


    // Checks run in order and stop at the first failure with a toast. For example, if both the new
    // password and the confirmation are empty, only the new password hint shows.
    private fun check(): Boolean {
        oldPassword = et_old_password.text?.toString() ?: ""
        newPassword = et_new_password.text?.toString() ?: ""
        val newPasswordAgain = et_new_password_again.text?.toString() ?: ""

        if (StringUtil.isBlank(oldPassword)) {
            QToast.show(this, R.string.hint_input_old_password)
            return false
        }

        if (StringUtil.isBlank(newPassword)) {
            QToast.show(this, R.string.hint_input_new_password)
            return false
        }

        //校验密码格式，最大长度18
        if (!ValidateUtil.isSimplePassword2(newPassword, 18)) {
            QToast.show(this, "您设置的密码不符合规范，6-18位，可支持数字、字母（区分大小写），不能使用非法字符")
            return false
        }

        if (StringUtil.isBlank(newPasswordAgain)) {
            QToast.show(this, "请输入再次确认密码")
            return false
        }

        if (!StringUtil.isEquals(newPassword, newPasswordAgain)) {
            QToast.show(this, R.string.toast_password_not_same)
            return false
        }
        return true
    }


}
