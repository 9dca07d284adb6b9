/*
 * Hosts the staff home screen, where a two-tab bottom bar swaps a waybill fragment and a
 * personal-info fragment in one container. On start it requests a set of runtime permissions and
 * then, whatever the outcome, builds the bar and selects the tab named by the START_TAB extra
 * (default 0). Tab selections go to the view model's switchTab, and the showTab observer
 * registered in bindData does the actual swap, sending users who aren't logged in to the login
 * route instead of the personal tab. It also gives a double-press back exit, forwards activity
 * results to the personal fragment, and prompts about notifications on each resume while they are
 * off.
 */
package com.vellario.staff.ui.main.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent

import androidx.core.app.NotificationManagerCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.staff.R
import com.vellario.staff.ui.main.viewmodel.impl.StaffMainVMImpl
import com.vellario.staff.ui.mine.widget.MineFragment
import com.vellario.staff.ui.waybill.widget.WaybillFragment
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.widget.bottombar.BottomNavigationBar
import com.qcloud.qclib.widget.bottombar.BottomNavigationItem

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlin.system.exitProcess

import kotlinx.android.synthetic.main.activity_staff_main.*

import timber.log.Timber

/**
 * @类描述 服务端首页
 */
class StaffMainActivity : BaseActivity<StaffMainVMImpl>() {

    /**
     * Time of the last back press that showed the exit toast; starting at 0 makes the first press
     * always show the toast.
     */
    private var mExitTime: Long = 0

    /**
     * Fragments are created lazily on first switch and then reused, so each tab keeps one
     * instance.
     */
    private var waybillFrg: WaybillFragment? = null
    private lateinit var waybillItem: BottomNavigationItem

    private var mineFrg: MineFragment? = null
    private lateinit var mineItem: BottomNavigationItem

    companion object {
        /**
         * 打开页面
         */
        fun openActivity(context: Context, type: Int) {
            // The type value becomes the START_TAB extra, which initView and onNewIntent read as
            // the tab index.
            val intent = Intent(context, StaffMainActivity::class.java)
            intent.putExtra("START_TAB", type)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_staff_main

    override fun initViewModel(): Class<StaffMainVMImpl> = StaffMainVMImpl::class.java

    private fun initView() {
        initBottomNavBar()
        // A missing extra falls back to tab 0, the waybill tab.
        val startPosition = intent.getIntExtra("START_TAB", 0)
        switchStart(startPosition)
    }

    private fun requestPermission() {
        // 权限
        val compositeDisposable = PermissionsManager(this).requestArray(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE
            )
        )

        // initView is called from both onNext and onError, so the screen is built whether
        // permissions are granted, refused or the request fails.
        compositeDisposable.subscribe(object : Observer<Boolean> {
            override fun onComplete() {
            }

            override fun onNext(t: Boolean) {
                if (t) {
                    Timber.e(getString(R.string.toast_permission_open))
                } else {
                    QToast.show(this@StaffMainActivity, R.string.toast_permission_refuse)
                }
                initView()
            }

            override fun onError(e: Throwable) {
                initView()
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }

    override fun initViewAndData() {
        requestPermission()
    }

    override fun bindData() {
        super.bindData()
        // Tab 0 always shows waybills, while tab 1 shows the personal fragment only when logged
        // in; otherwise it routes to the login screen with USER_CLASSIFY 0 and leaves the current
        // fragment in place.
        mViewModel?.showTab?.observe(this, androidx.lifecycle.Observer<Int> {
            when (it) {
                0 -> {
                    switchWaybill()
                }
                1 -> {
                    if (BaseApplication.isLogin()) {
                        switchMine()
                    } else {
                        ARouter.getInstance().build("/app/LoginActivity")
                            .withInt("USER_CLASSIFY", 0).navigation()
                    }
                }
            }
        })
    }

    private fun initBottomNavBar() {
        bottom_bar.setMode(1)
        bottom_bar.setBackgroundStyle(1)
        // Each item takes its selected icon in the constructor and its unselected icon from
        // setInactiveIconResource.
        waybillItem =
            BottomNavigationItem(R.mipmap.icon_waybill_select, R.string.tab_client_waybill)
        waybillItem.setInactiveIconResource(R.mipmap.icon_waybill_normal)
        mineItem = BottomNavigationItem(R.mipmap.icon_user_select, R.string.tab_client_mine)
        mineItem.setInactiveIconResource(R.mipmap.icon_user_normal)
        // Only new selections are passed on to the view model; reselecting or leaving a tab does
        // nothing.
        bottom_bar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabReselected(position: Int) {
            }

            override fun onTabUnselected(position: Int) {
            }

            override fun onTabSelected(position: Int) {
                mViewModel?.switchTab(position)
            }
        })
    }

    /**
     * 起始页设置
     */
    private fun switchStart(startTab: Int) {
        // Clearing first keeps repeated calls from adding the two items again.
        bottom_bar.clearAll()
        bottom_bar.addItem(waybillItem)
            .addItem(mineItem)
            .setFirstSelectedPosition(startTab)
            .initialise()
        // Calls switchTab directly so the starting fragment is shown without relying on the bar's
        // listener.
        mViewModel?.switchTab(startTab)
    }

    /**
     * 切换到运单页面
     */
    private fun switchWaybill() {
        val frg = waybillFrg ?: WaybillFragment().also {
            waybillFrg = it
        }
        // Both tabs use the same container, so showing one replaces the other.
        replaceFragment(frg, R.id.fragment_staff_container, false)
    }

    /**
     * 切换到个人信息
     */
    private fun switchMine() {
        val frg = mineFrg ?: MineFragment().also {
            mineFrg = it
        }
        replaceFragment(frg, R.id.fragment_staff_container, false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.run {
            val startPosition = getIntExtra("START_TAB", 0)
            // Selects a tab on the existing bar rather than rebuilding it as initView does.
            bottom_bar.selectTab(startPosition, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the personal fragment gets results, and only once it has been created.
        mineFrg?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When not logged in, the back key keeps its default behaviour.
        if (!BaseApplication.isLogin()) {
            return super.onKeyDown(keyCode, event)
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            // Presses more than 2000 ms apart only show the toast; for example, a press at 10000
            // sets mExitTime to 10000, and a second one at 11500 (1500 ms later) exits.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                QToast.show(this, R.string.toast_exit_app);
                mExitTime = System.currentTimeMillis();
            } else {
                BaseApplication.mAppManager?.appExit(this)
                // Ends the process right after appExit so that nothing of the app keeps running.
                exitProcess(0)
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the dialog comes back each time the screen returns while
        // notifications stay disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkPushSwitchStatus()
        }
    }

    private fun checkPushSwitchStatus() {
        val notificationManagerCompat = NotificationManagerCompat.from(this)
        val isOpened = notificationManagerCompat.areNotificationsEnabled()
        if (isOpened) {
            Timber.e("手机通知权限已打开")
        } else {
            showOpenPushStatusDialog()
        }
    }

    /**
     * 显示提示开启通知权限对话框
     */
    private fun showOpenPushStatusDialog() {
        // Cancel only shows a toast pointing to app management, while confirm opens the
        // notification settings.
        MaterialDialog.Builder(this)
            .title(R.string.tip_open_notification_permission)
            .titleColorRes(R.color.colorTitle)
            .content(R.string.tip_open_notification_permission_content)
            .contentColorRes(R.color.colorSubTitle)
            .negativeText(R.string.btn_cancel)
            .onNegative { _, _ ->
                QToast.show(this, "请到应用管理页面打开通知权限，否则会影响消息通知")
            }
            .positiveText(R.string.btn_confirm)
            .onPositive { _, _ ->
                openNotification()
            }
            .show()
    }

    /**
     * 打开对应的通知管理界面
     */
    private fun openNotification() {
        val intent = Intent()
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // Android 8.0 and later read the package from the provider extras, and older versions
            // from app_package and app_uid.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// android 8.0引导
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            } else {
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            // Throws if no activity handles the action, which leads to the catch.
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // 失败时跳转到应用详情
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", packageName)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }
}
