/*
 * Lets the user set a login password by typing it twice. The confirm button runs check, then shows
 * a loading dialog and passes the password to the view model. The only outcome observed here is
 * errorValue, which stops the dialog and toasts its message; when isHandle is set, every activity
 * tracked by the app manager is closed and the app routes to the user type selection screen.
 */
package com.vellario.common.ui.activity

import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.ui.activity.viewmodel.impl.SetPasswordVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_set_login_password.*

/**
 * 设置密码
 */
class SetPasswordActivity: BaseActivity<SetPasswordVMImpl>() {

    // Text of the first field, captured by check so the confirm handler sends the value that was
    // validated.
    private var password = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_set_login_password
    }

    override fun initViewModel(): Class<SetPasswordVMImpl> {
       return SetPasswordVMImpl::class.java
    }

    override fun initViewAndData() {
        btn_confirm.setOnClickListener {
            if (check()) {
                startLoadingDialog()
                mViewModel?.setPassword(password)
            }
        }
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.errorValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it.message)
            // isHandle selects the path that restarts navigation; otherwise the user stays on this
            // screen after the toast.
            if (it.isHandle) {
                BaseApplication.mAppManager?.killAllActivity()
                ARouter.getInstance().build("/app/SelectUserTypeActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
                finish()
            }
        })
    }

    private fun check(): Boolean {
        // A null field text becomes an empty string, which the isBlank check below then rejects.
        password = et_password.text?.toString() ?: ""
        val passwordAgain = et_password_again.text?.toString() ?: ""
        if (StringUtil.isBlank(password)) {
            QToast.show(this, "请设置登录密码")
            return false
        }
        if (StringUtil.isBlank(passwordAgain)) {
            QToast.show(this, "请重复输入登录密码")
            return false
        }
        // Only equality of the two entries is checked here; no length or character rule is
        // applied.
        if (!StringUtil.isEquals(password, passwordAgain)) {
            QToast.show(this, R.string.toast_password_not_same)
            return false
        }
        return true
    }
}
