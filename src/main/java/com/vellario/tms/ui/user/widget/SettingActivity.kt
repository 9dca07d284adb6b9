/*
 * Builds the account settings screen: initViewAndData wires the log buttons and, through initView,
 * the password and logout rows, while bindData watches the view model's logout result. Logout runs
 * in two steps. First showLogout asks for confirmation, calls logout on the view model and starts
 * a loading dialog. Later the logoutValue observer stops that dialog and, when the result is
 * handled, tears down the session. The exported log and the cleared log are the same logs.txt file
 * under the app's external files directory, with the path built the same way in both handlers.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.chat.utils.ChatHelper
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.location.TmsLocation
import com.vellario.common.push.QPushPushManager
import com.vellario.common.service.LocationService
import com.vellario.common.widgets.customview.ItemView
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.SettingVMImpl
import com.vellario.tms.ui.wallet.widget.ResetPasswordActivity
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil

import java.io.File

/**
 * Its view model type comes from initViewModel and its layout from getLayoutId, both handed to
 * BaseActivity.
 */
class SettingActivity : BaseActivity<SettingVMImpl>() {

    companion object {
        /**
         * Starts the screen with a plain intent and no extras, so callers need to prepare nothing
         * beyond a Context.
         */
        fun openActivity(context: Context) {
            val t = Intent(context, SettingActivity::class.java)
            context.startActivity(t)
        }
    }

    override fun initViewModel(): Class<SettingVMImpl> {
        return SettingVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()

        // btn1, btn2 and btn3 are looked up as nullable, so a layout without one of them just
        // skips that listener.
        findViewById<View?>(R.id.btn1)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                startActivity(Intent(this@SettingActivity, BackgrounderSettingAty::class.java))
            }
        })

        findViewById<View?>(R.id.btn2)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                try {
                    // This is null when external storage is unavailable; otherwise it is the app's
                    // external files directory plus the separator and logs.txt.
                    val path = getExternalFilesDir(null)?.absolutePath?.let { it + File.separator + "logs.txt" }
                    val intentShare =  Intent(Intent.ACTION_SEND)
                    // without a log path this throws and ends in the failure toast
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        // From M onward the file is shared as a content URI through the app's
                        // FileProvider authority, which is why the read grant flag is added below
                        // so the receiving app can open it.
                        intentShare.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@SettingActivity, "com.vellario.tms.fileprovider", File(path!!)))
                    }else{
                        // Below M a raw file URI is placed in the share intent directly.
                        intentShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(path!!)))
                    }
                    intentShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    // The wildcard type lets any app that accepts ACTION_SEND be offered in the
                    // chooser.
                    intentShare.type = "*/*"
                    intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(Intent.createChooser(intentShare, "share"))
                }catch (e:Exception){
                    e.printStackTrace()
                    Toast.makeText(this@SettingActivity, "导出失败", Toast.LENGTH_SHORT).show()
                }
            }
        })


        findViewById<View?>(R.id.btn3)?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                try {
                    val path = getExternalFilesDir(null)?.absolutePath?.let { it + File.separator + "logs.txt" }

                    // Only a resolved path is deleted; without external storage nothing happens
                    // and no toast appears.
                    path?.let {
                        val file = File(it)
                        file.delete()
                        Toast.makeText(this@SettingActivity, "已清除", Toast.LENGTH_SHORT).show()

                    }
                }catch (e:Exception){
                    e.printStackTrace()
                    Toast.makeText(this@SettingActivity, "清除失败", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }


    override fun bindData() {
        super.bindData()
        // logoutValue carries the logout reply. Its message is always shown and the loading dialog
        // from showLogout is always closed, but the session teardown below runs only when isHandle
        // is true.
        getMViewModel()?.logoutValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it.message)
            if (it.isHandle) {
                //清除别名
                clearPushAlias()
                //停止获取准确定位
                LocationService.stopService(this)
                ChatHelper.getInstance().logout()
                //退出所有页面
                BaseApplication.mAppManager?.killAllActivity()
                // Opened only after the activity stack has been told to close, so the user-type
                // chooser is started as the next screen.
                SelectUserTypeActivity.openActivity(this)
                //实时上传位置关闭
                TmsLocation.getInstance().onLogout()
                finish()
            }
        })

    }

    private fun initView() {
        // Read once per setup. The row label and the click target below both use this captured
        // value, so a password set elsewhere changes neither until initView runs again.
        val isSetPassword = SharedUtil.getBoolean("user_password", false)
        if (isSetPassword) {
            findViewById<ItemView>(R.id.btn_change_password).setItemName(R.string.btn_change_login_password)
        } else {
            findViewById<ItemView>(R.id.btn_change_password).setItemName(R.string.btn_set_login_password)
        }
        findViewById<ItemView>(R.id.btn_reset_pay_password).setOnClickListener {
            ResetPasswordActivity.openActivity(this)
        }
        findViewById<ItemView>(R.id.btn_change_password).setOnClickListener {
            if (isSetPassword) {
                ARouter.getInstance().build("/common/ChangePasswordActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            } else {
                ARouter.getInstance().build("/common/SetPasswordActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            }
        }
        findViewById<AppCompatTextView>(R.id.btn_logout).setOnClickListener {
            showLogout()
        }
    }

    private fun showLogout() {
        MaterialDialog.Builder(this)
            .title(R.string.tip_title)
            .titleColorRes(R.color.colorTitle)
            .content(R.string.tip_logout)
            .contentColorRes(R.color.colorSubTitle)
            .negativeText(R.string.btn_cancel)
            .positiveText(R.string.btn_confirm)
            .onPositive { dialog, which ->
                getMViewModel()?.logout()
                // The only place this dialog is stopped is the logoutValue observer in bindData.
                startLoadingDialog()
            }
            .show()
    }

    //清除别名
    private fun clearPushAlias() {
        // The alias removed is whatever user_target_id holds in shared preferences at the moment
        // the logout observer runs this.
        val userId = SharedUtil.getString("user_target_id")
        QPushPushManager.getInstance().unSetAlias(this, userId)

    }

    override fun getLayoutId(): Int = R.layout.activity_setting

}
