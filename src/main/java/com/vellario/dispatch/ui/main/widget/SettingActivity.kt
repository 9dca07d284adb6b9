/*
 * Settings screen whose password item, about page, logout and contact-service actions each start
 * another screen, a dialog or a call. A stored flag, read once in initViewAndData, decides both
 * the password item's label and which route its click opens. Logout runs in three steps: a confirm
 * dialog, a loading dialog with mViewModel.logout(), and then the result arriving on logoutValue,
 * which bindData observes. Only a handled result clears the session (activities, push alias, chat
 * login) and moves on to user type selection.
 */
package com.vellario.dispatch.ui.main.widget

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.chat.utils.ChatHelper
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.constants.AppConstants
import com.vellario.common.push.QPushPushManager
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.viewmodel.impl.SettingVMImpl
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import kotlinx.android.synthetic.main.activity_dispatch_setting.*

class SettingActivity : BaseActivity<SettingVMImpl>() {

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_dispatch_setting

    override fun initViewModel(): Class<SettingVMImpl> = SettingVMImpl::class.java

    override fun initViewAndData() {
        // The click listener below captures this value, so the label and the chosen route match
        // the flag as it was read here, not any later change to it.
        val hasPassword = SharedUtil.getBoolean("user_password", false)
        if (hasPassword) {
            btn_change_password.setItemName(R.string.btn_change_login_password)
        } else {
            btn_change_password.setItemName(R.string.btn_set_login_password)
        }

        btn_change_password.setOnClickListener {
            if (hasPassword) {
                ARouter.getInstance().build("/common/ChangePasswordActivity")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
            } else {
                ARouter.getInstance().build("/common/SetPasswordActivity")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
            }
        }

        btn_about_us.setOnClickListener {
            ARouter.getInstance().build("/common/AboutUsActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
        }

        // Logout is not sent straight away; showLogout asks for confirmation first.
        btn_logout.setOnClickListener {
            showLogout()
        }

        btn_contact_service.setOnClickListener {
            callTel(AppConstants.CONTACT_TEL)
        }

    }

    override fun bindData() {
        super.bindData()

        // Each result shows its message and closes the loading dialog, whether or not it
        // succeeded; when isHandle is false the user stays on this screen.
        mViewModel?.logoutValue?.observe(this, Observer {
            QToast.show(this, it.message)
            stopLoadingDialog()
            if (it.isHandle) {//退出成功
                // Teardown runs in this order: close the tracked activities, drop the push alias,
                // log out of chat, then route to user type selection.
                BaseApplication.mAppManager?.killAllActivity()
                clearPushAlias()
                ChatHelper.getInstance().logout()
                ARouter.getInstance().build("/app/SelectUserTypeActivity")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                // Ends this screen after navigation has started.
                finish()
            }
        })
    }

    // Builds a cancel/confirm dialog; only the positive button triggers the logout request.
    private fun showLogout() {
        MaterialDialog.Builder(this).title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_logout)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_confirm)
                .onPositive { _, _ ->
                    startLoadingDialog()
                    // The loading dialog opened just above is closed only in the logoutValue
                    // observer in bindData.
                    mViewModel?.logout();
                }.show()
    }

    // Removes the push alias for this device, using the stored user_target_id as the alias to
    // unset.
    private fun clearPushAlias() {
        val userId = SharedUtil.getString("user_target_id")
        QPushPushManager.getInstance().unSetAlias(this, userId)
    }

}
