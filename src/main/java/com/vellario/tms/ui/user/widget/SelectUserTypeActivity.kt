/*
 * Role-selection screen that first clears session state left by a previous user and then routes to
 * a role-specific entry point. On setup it logs the chat helper out if it is logged in, unsets the
 * push alias stored under user_target_id, and resets two location flags to false. The shipper,
 * dispatcher and receiver buttons go straight to their main activities through ARouter with
 * START_TAB 0. The carrier button marks TmsLocation as a driver and opens LoginActivity instead.
 * Two text links open the protocol page with different ProtocolType keys, and further helpers
 * check notification permission and lead to system settings.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.chat.utils.ChatHelper
import com.vellario.common.base.BaseActivity
import com.vellario.common.enums.ProtocolType
import com.vellario.common.location.TmsLocation
import com.vellario.common.push.QPushPushManager
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.SelectUserTypeVMImpl
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import timber.log.Timber

class SelectUserTypeActivity : BaseActivity<SelectUserTypeVMImpl>() {

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, SelectUserTypeActivity::class.java))
        }
    }

    override fun initViewModel(): Class<SelectUserTypeVMImpl> {
        return SelectUserTypeVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_select_user_type
    }

    /**
     * This teardown runs on every setup of this screen, before any role button is pressed.
     */
    override fun initViewAndData() {
        //断开即时通讯连接
        if(ChatHelper.getInstance().isLoggedIn){
            ChatHelper.getInstance().logout()
        }
        //注销推送
        val targetId = SharedUtil.getString("user_target_id")
        // The alias removed is whatever ID was last saved under user_target_id in shared
        // preferences.
        QPushPushManager.getInstance().unSetAlias(this, targetId)

        // Both location flags are forced to false on each entry, whichever role is chosen next.
        SharedUtil.writeBoolean("location_is_init_success",false)
        SharedUtil.writeBoolean("location_is_init_in_dispatch",false)

        //选择发货人
        findViewById<AppCompatImageView>(R.id.btn_send).setOnClickListener {
            ARouter.getInstance().build("/staff/StaffMainActivity")
                .withInt("START_TAB", 0)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
        //选择承运人
        findViewById<AppCompatImageView>(R.id.btn_carrier).setOnClickListener {
            // Only the carrier path sets the driver flag and goes through LoginActivity with
            // argument 1; the other roles open their main activity directly.
            TmsLocation.getInstance().isDriver = true
            LoginActivity.openActivity(this, 1)
        }
        //选择调度人
        findViewById<AppCompatImageView>(R.id.btn_dispatch).setOnClickListener {
            ARouter.getInstance().build("/dispatch/DispatchMainActivity")
                .withInt("START_TAB", 0)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
        //收货人
        findViewById<AppCompatImageView>(R.id.btn_receive).setOnClickListener {
            ARouter.getInstance().build("/receive/ReceiveMainActivity")
                .withInt("START_TAB", 0)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
        //隐私协议
        findViewById<AppCompatTextView>(R.id.btn_privacy_policy).setOnClickListener {
            // Both protocol links use the same route; only the TYPE extra differs, REGISTER here
            // and NEED_KNOW below.
            ARouter.getInstance().build("/common/ProtocolActivity")
                .withInt("TYPE", ProtocolType.REGISTER.key)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
        //运输协议
        findViewById<AppCompatTextView>(R.id.btn_transport_agreement).setOnClickListener {
            ARouter.getInstance().build("/common/ProtocolActivity")
                .withInt("TYPE", ProtocolType.NEED_KNOW.key)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * areNotificationsEnabled reports whether the user has blocked this app's notifications. If
     * they are blocked, a dialog is shown; if not, the result is only logged.
     */
    private fun checkPushSwitchStatus(){
        val manager = NotificationManagerCompat.from(this)
        val isOpened = manager.areNotificationsEnabled()
        //未打开手机通知权限
        if(!isOpened){
            showOpenPushStatusDialog()
        }else{
            Timber.e("手机通知权限已打开")
        }
    }

    /**
     * Cancel shows a toast reminding the user to enable the permission manually, and confirm calls
     * openNotification.
     */
    private fun showOpenPushStatusDialog(){
        MaterialDialog.Builder(this)
            .title(R.string.tip_open_notification_permission)
            .titleColorRes(R.color.colorTitle)
            .content(R.string.tip_open_notification_permission_content)
            .contentColorRes(R.color.colorSubTitle)
            .negativeText(R.string.btn_cancel)
            .onNegative(MaterialDialog.SingleButtonCallback { dialog, which ->
                QToast.show(this,"请到应用管理页面打开通知权限，否则会影响消息通知")
            })
            .positiveText(R.string.btn_confirm)
            .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                openNotification()
            }).show()
    }

    /**
     * It first tries the app notification settings screen, choosing the extra keys by API level.
     * If starting that activity throws, the same intent is reused with the app details action and
     * a package URI, and the extras from the first attempt stay on it.
     */
    private fun openNotification() {
        val intent = Intent()
        try{
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // From API 26 it uses the android.provider extra names; older releases get the
            // app_package and app_uid keys.
            if(Build.VERSION.SDK_INT >= 26){
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            }else{
                intent.putExtra("app_package",  packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        }catch (e :Exception){
            e.printStackTrace()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", packageName, null)
            intent.putExtra("package", packageName)
            startActivity(intent)
        }
    }

}
