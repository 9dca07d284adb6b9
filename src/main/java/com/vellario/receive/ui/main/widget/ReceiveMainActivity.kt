/*
 * Hosts the main screen with a two-tab bottom bar over one fragment container: waybill at index 0
 * and mine at index 1. Startup first asks for permissions and builds the screen only once that
 * request reports back. Tab changes from the bar, the start tab and new intents all go to the view
 * model. bindData observes the view model's showTab LiveData and swaps in lazily created
 * fragments, or opens login instead of the mine tab for logged-out users. The screen also handles
 * a double-press back exit when logged in and prompts on each resume if notifications are off.
 */
package com.vellario.receive.ui.main.widget

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent

import androidx.core.app.NotificationManagerCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.enums.WaybillStatus
import com.vellario.receive.R
import com.vellario.receive.ui.main.viewmodel.impl.ReceiveMainVMImpl
import com.vellario.receive.ui.mine.widget.MineFragment
import com.vellario.receive.ui.waybill.widget.WaybillFragment
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.widget.bottombar.BottomNavigationBar
import com.qcloud.qclib.widget.bottombar.BottomNavigationItem

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_receive_main.*

import kotlin.system.exitProcess

import timber.log.Timber

class ReceiveMainActivity : BaseActivity<ReceiveMainVMImpl>() {

    override fun getLayoutId(): Int = R.layout.activity_receive_main

    override fun initViewModel(): Class<ReceiveMainVMImpl> = ReceiveMainVMImpl::class.java

    /**
     * Runs only from the permission callbacks. initBottomNavBar must come first because
     * switchStart uses the lateinit items it creates.
     */
    private fun initView() {
        initBottomNavBar()
        val currentTab = intent.getIntExtra("START_TAB", 0)
        // Read before switchStart because the showTab observer passes waybillStatus to
        // switchWaybill; -1 means no status was supplied.
        waybillStatus = intent.getIntExtra("WAYBILL_STATUS", -1)
        switchStart(currentTab)
    }

    /**
     * The screen is built in every outcome: all granted, any refused, or an error from the request
     * all end in initView.
     */
    @SuppressLint("CheckResult")
    private fun requestPermission() {
        PermissionsManager(this).requestArray(
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE
            )
        )
            .subscribe(object : Observer<Any> {
                override fun onNext(t: Any) {
                    when (t as Boolean) {
                        true -> {//当用户选择所有权限，则为true
                            Timber.e(getString(R.string.toast_permission_open))
                        }
                        false -> {//只要用户选择了拒绝权限，则为false
                            QToast.show(this@ReceiveMainActivity, R.string.toast_permission_refuse)
                        }
                    }
                    // This runs on every onNext. switchStart clears the bar before adding items,
                    // so a repeated call rebuilds it rather than duplicating tabs.
                    initView()
                }

                override fun onError(e: Throwable) {
                    initView()
                }

                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}

            })
    }

    /**
     * Screen setup is deferred to the permission callback instead of running here.
     */
    override fun initViewAndData() {
        requestPermission()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.let {
            // This observer is the only place that swaps fragments. Taps, the start tab and
            // onNewIntent all reach it through switchTab.
            it.showTab?.observe(this, androidx.lifecycle.Observer { showTab ->
                when (showTab) {
                    0 -> {
                        switchWaybill(waybillStatus)
                    }
                    1 -> {//若当前为未登录状态,进入需要登录的页面
                        if (BaseApplication.isLogin()) {
                            switchMine()
                        } else {
                            // When logged out, the mine fragment is not shown and the container
                            // keeps whatever fragment it already had.
                            ARouter.getInstance().build("/app/LoginActivity")
                                .withInt(
                                    "USER_CLASSIFY",
                                    3
                                )
                                .navigation()
                        }
                    }
                }
            })
        }
    }

    companion object {
        /**
         * Only START_TAB is set, so WAYBILL_STATUS reads as -1 and the waybill list keeps its
         * default or current status.
         */
        fun openActivity(
            context: Context,
            type: Int
        ) {
            val intent = Intent(context, ReceiveMainActivity::class.java)
            intent.putExtra("START_TAB", type)
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use and then reused, so switching tabs puts the same instances back into
     * the container.
     */
    private var waybillFrg: WaybillFragment? = null
    private var mineFrg: MineFragment? = null
    private var waybillStatus: Int = -1

    private lateinit var waybillItem: BottomNavigationItem
    private lateinit var mineItem: BottomNavigationItem
    private fun initBottomNavBar() {
        bottom_bar.setMode(1)
        bottom_bar.setBackgroundStyle(1)

        waybillItem = BottomNavigationItem(R.mipmap.icon_waybill_select, R.string.tab_client_waybill)
        waybillItem.setInactiveIconResource(R.mipmap.icon_waybill_normal)

        mineItem = BottomNavigationItem(R.mipmap.icon_user_select, R.string.tab_client_mine)
        mineItem.setInactiveIconResource(R.mipmap.icon_user_normal)

        // Reselecting the current tab also goes through the view model. That replaces the fragment
        // again and, for tab 0, reapplies waybillStatus.
        bottom_bar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                mViewModel?.switchTab(position)
            }

            override fun onTabUnselected(position: Int) {}
            override fun onTabReselected(position: Int) {
                mViewModel?.switchTab(position)
            }
        })
    }

    /**
     * clearAll keeps the bar at two items if this runs again. switchTab is called directly so the
     * starting fragment is shown without relying on a tap.
     */
    private fun switchStart(startTab: Int) {
        bottom_bar.clearAll()
        bottom_bar.addItem(waybillItem)
            .addItem(mineItem)
            .setFirstSelectedPosition(startTab)
            .initialise()
        mViewModel?.switchTab(startTab)
    }

    /**
     * The first call with -1 creates the fragment with WaybillStatus.TRANSPORTING.key, and a first
     * call with, say, 3 creates it with 3. Later calls with -1 leave the existing status alone,
     * while any other value is pushed through setSelectStatus.
     */
    private fun switchWaybill(selectStatus: Int = -1) {
        if (waybillFrg == null) {
            waybillFrg = WaybillFragment.newInstance(if (selectStatus == -1) WaybillStatus.TRANSPORTING.key else selectStatus)
        } else if (selectStatus != -1) {
            waybillFrg?.setSelectStatus(selectStatus)
        }
        waybillFrg?.let {
            replaceFragment(it, R.id.fragment_receive_container, false)
        }
    }

    private fun switchMine() {
        if (mineFrg == null) {
            mineFrg = MineFragment()
        }
        mineFrg?.let {
            replaceFragment(it, R.id.fragment_receive_container, false)
        }
    }

    /**
     * The running activity is reused here. waybillStatus is assigned before selectTab, so any tab
     * callback that selectTab causes sees the new status.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val currentTab = it.getIntExtra("START_TAB", 0)
            waybillStatus = it.getIntExtra("WAYBILL_STATUS", -1)
            bottom_bar.selectTab(currentTab, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded only to the mine fragment, and only once it has been created.
        mineFrg?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Logged-out users get the default key handling; the double-press exit applies only when
        // logged in.
        if (!BaseApplication.isLogin()) return super.onKeyDown(keyCode, event)
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            // mExitTime starts at 0, so the first press always shows the toast. For example, a
            // press at 10000 ms records 10000; a second press at 11500 exits, while one at 12500
            // shows the toast again and restarts the window.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                //弹出提示
                QToast.show(this, R.string.toast_exit_app)
                mExitTime = System.currentTimeMillis()
                return true
            } else {
                // The app manager closes the app's screens first, then the process ends, and
                // exitProcess does not return.
                BaseApplication.mAppManager?.appExit(this)
                exitProcess(0)
            }
        }
        return super.onKeyDown(keyCode, event)
    }
    //记录用户首次点击返回键的时间
    private var mExitTime: Long = 0

    /**
     * This check runs on every resume, so the prompt reappears each time the user returns with
     * notifications still off.
     */
    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            checkPushSwitchStatus()
        }
    }

    /** 检查通知权限是否打开 */
    private fun checkPushSwitchStatus() {
        val notification = NotificationManagerCompat.from(this)
        val isOpened = notification.areNotificationsEnabled()
        if (isOpened) {
            Timber.e("手机通知权限已打开")
        } else {
            showOpenPushStatusDialog()
        }
    }

    /** 显示打开通知权限的提示弹窗 */
    private fun showOpenPushStatusDialog() {
        MaterialDialog.Builder(this)
            .title(R.string.tip_open_notification_permission)
            .titleColorRes(R.color.colorTitle)
            .content(R.string.tip_open_notification_permission_content)
            .contentColorRes(R.color.colorSubTitle)
            .negativeText(R.string.btn_cancel)
            .onNegative { dialog, which ->
                run {
                    QToast.show(this@ReceiveMainActivity, "请到应用管理页面打开通知权限，否则会影响消息通知")
                }
            }
            .positiveText(R.string.btn_confirm)
            .onPositive { dialog, which ->
                run {
                    openNotification()
                }
            }.show()
    }

    /** 打开通知设置页面 */
    private fun openNotification() {
        // Tries the app's notification settings screen, with the extras it expects below and from
        // Android 8.0. If starting it throws, the same Intent, with those extras still attached,
        // is pointed at the app details screen through a package URI.
        val intent = Intent()
        try {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            //8.0以下
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)
            } else {//8.0或以上
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS";
            intent.putExtra("package", packageName)
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }
}
