/*
 * Hosts four tab fragments behind a bottom navigation bar and sends every tab change through the
 * view model's showTab LiveData. Tab clicks, the start tab from the launching intent and tabs from
 * later intents all call switchTab, and the observer set up in bindData maps indices 0 to 3 to the
 * workbench, task, waybill and mine fragments. Each fragment is created on first use and then
 * reused. The bar is built only after the permission request reports back, whether the result is
 * granted, refused or an error.
 */
package com.vellario.client.ui.main.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationManagerCompat

import com.vellario.client.R
import com.vellario.client.ui.main.viewmodel.impl.ClientMainVMImpl
import com.vellario.client.ui.mine.widget.MineFragment
import com.vellario.client.ui.task.widget.TaskFragment
import com.vellario.client.ui.waybill.widget.WaybillFragment
import com.vellario.client.ui.workbench.widget.WorkbenchFragment
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.enums.WaybillStatus
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.widget.bottombar.BottomNavigationBar
import com.qcloud.qclib.widget.bottombar.BottomNavigationItem

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_client_main.*

import kotlin.system.exitProcess

import timber.log.Timber

/**
 * 承接客户端工作台、任务、运单、我的等Fragment的容器Activity
 */
class ClientMainActivity:BaseActivity<ClientMainVMImpl>() {
    /**
     * Set in initBottomNavBar and read in switchStart, so initBottomNavBar must run first.
     */
    private lateinit var workbenchItem: BottomNavigationItem
    private lateinit var taskItem: BottomNavigationItem
    private lateinit var waybillItem: BottomNavigationItem
    private lateinit var mineItem: BottomNavigationItem
    /**
     * Each fragment is created on first display and then reused on every later switch to its tab.
     */
    private var workbenchFrg: WorkbenchFragment? = null
    private var taskFrg: TaskFragment? = null
    private var waybillFrg: WaybillFragment? = null
    private var mineFrg: MineFragment? = null
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means no press has
     * been recorded yet.
     */
    private var mExitTime: Long = 0
    private var waybillStatus = -1 //打开“运单”页面时选中的运单状态
    override fun getLayoutId(): Int = R.layout.activity_client_main

    override fun initViewModel(): Class<ClientMainVMImpl>? = ClientMainVMImpl::class.java

    private fun initView() {
        initBottomNavBar()
        // Without the START_TAB extra the bar starts on tab 0.
        val startTab = intent.getIntExtra("START_TAB", 0)
        // Read before switchStart so the tab-2 observer already sees the requested status; -1
        // means no status was requested.
        waybillStatus = intent.getIntExtra("WAYBILL_STATUS", -1)
        switchStart(startTab)
    }

    override fun initViewAndData() {
        requestPermission()
    }

    override fun bindData() {
        super.bindData()
        // The observer receives the index published by switchTab and shows the matching fragment,
        // passing the stored waybillStatus only for index 2.
        mViewModel?.showTab?.observe(this, androidx.lifecycle.Observer {
            when (it) {
                0 -> {
                    switchWorkbench()
                }
                1 -> {
                    switchTask()
                }
                2 -> {
                    switchWaybill(waybillStatus)
                }
                3 -> {
                    switchMine()
                }
            }
        })
    }

    /**
     * Both onNext and onError call initView, so the tab bar and the first fragment appear even
     * when permissions are refused or the request fails.
     */
    private fun requestPermission() {
        var pm: PermissionsManager = PermissionsManager(this)
        pm
            .requestArray(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.CALL_PHONE
                )
            )
            .subscribe(object : Observer<Boolean> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: Boolean) {
                    if (t) {
                        Timber.e(getString(R.string.toast_permission_open))
                    } else {
                        QToast.show(this@ClientMainActivity, R.string.toast_permission_refuse)
                    }
                    // A refusal only shows a toast; the screen is still initialised.
                    initView()
                }

                override fun onError(e: Throwable) {
                    initView()
                }

                override fun onComplete() {
                }

            })
    }

    private fun initBottomNavBar() {
        // The bar's mode and background style are set before any item is added.
        bottom_bar.setMode(1)
        bottom_bar.setBackgroundStyle(1)
        workbenchItem =
            BottomNavigationItem(R.mipmap.icon_workbench_select, R.string.tab_client_workbench)
        workbenchItem.setInactiveIconResource(R.mipmap.icon_workbench_normal)
        taskItem =
            BottomNavigationItem(R.mipmap.icon_task_select, R.string.tab_client_task)
        taskItem.setInactiveIconResource(R.mipmap.icon_task_normal)
        waybillItem =
            BottomNavigationItem(R.mipmap.icon_waybill_select, R.string.tab_client_waybill)
        waybillItem.setInactiveIconResource(R.mipmap.icon_waybill_normal)
        mineItem = BottomNavigationItem(R.mipmap.icon_user_select, R.string.tab_client_mine)
        mineItem.setInactiveIconResource(R.mipmap.icon_user_normal)
        // Both first selection and reselection go through switchTab, so tapping the current tab
        // runs the fragment switch again, which for the waybill tab re-applies the stored
        // waybillStatus.
        bottom_bar.setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabReselected(position: Int) {
                mViewModel?.switchTab(position)
            }

            override fun onTabUnselected(position: Int) {
            }

            override fun onTabSelected(position: Int) {
                mViewModel?.switchTab(position)
            }
        })
    }

    private fun switchStart(startTab: Int) {
        // Clearing first means the four items are added in a fixed order, so positions 0
        // workbench, 1 task, 2 waybill and 3 mine match the indices the observer handles.
        bottom_bar.clearAll()
        bottom_bar
            .addItem(workbenchItem)
            .addItem(taskItem)
            .addItem(waybillItem)
            .addItem(mineItem)
            .setFirstSelectedPosition(startTab)
            .initialise()
        // Pushes the start tab through the view model so the first fragment is shown by the same
        // observer path as later tab changes.
        mViewModel?.switchTab(startTab)
    }

    private fun switchWorkbench() {
        if (workbenchFrg == null) {
            workbenchFrg = WorkbenchFragment()
        }
        replaceFragment(workbenchFrg!!, R.id.fragment_client_container, false)
    }

    private fun switchTask() {
        if (taskFrg == null) {
            taskFrg = TaskFragment()
        }
        replaceFragment(taskFrg!!, R.id.fragment_client_container, false)
    }

    /**
     * The status is only used to pick the selected status inside the waybill fragment. For
     * example, with no fragment yet and -1 it is created with WaybillStatus.UN_PICK_UP.key; with 3
     * it is created with 3. Once the fragment exists, -1 keeps its current selection and any other
     * value is passed to setSelectStatus.
     */
    private fun switchWaybill(selectStatus: Int = -1) {
        if (waybillFrg == null) {
            waybillFrg = WaybillFragment.newInstance(
                if (selectStatus == -1) WaybillStatus.UN_PICK_UP.key
                else selectStatus
            )
        } else {
            if (selectStatus != -1) {
                waybillFrg!!.setSelectStatus(selectStatus)
            }
        }
        replaceFragment(waybillFrg!!, R.id.fragment_client_container, false)

    }

    private fun switchMine() {
        if (mineFrg == null) {
            mineFrg = MineFragment()
        }
        replaceFragment(mineFrg!!, R.id.fragment_client_container, false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            val startTab = intent.getIntExtra("START_TAB", 0)
            // The status is stored before the tab is selected so the tab-2 observer can read it;
            // because the field is not reset, later switches to tab 2 pass the same status again.
            waybillStatus = intent.getIntExtra("WAYBILL_STATUS", -1)
            bottom_bar.selectTab(startTab, true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Two back presses within 2000 ms close the app. For example, a first press at 10000 ms
        // with mExitTime 0 gives a gap of 10000, so the toast shows and 10000 is stored. A press
        // at 11500 gives 1500, so the app exits; a press at 12500 would give 2500 and show the
        // toast again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                QToast.show(this, R.string.toast_exit_app)
                mExitTime = System.currentTimeMillis()
                return true
            } else {
                // The app manager is asked to close its activities before the process is
                // terminated.
                BaseApplication.mAppManager?.appExit(this)
                exitProcess(0)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    //为我的Fragment传递Activity返回值
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the mine fragment only after it has been created by a switch to tab 3.
        mineFrg?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The check runs on every resume, so the dialog reappears each time the activity
            // returns while notifications are still disabled.
            checkPushSwitchStatus()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun checkPushSwitchStatus() {
        val manager = NotificationManagerCompat.from(this)
        val isOpen = manager.areNotificationsEnabled()
        if (isOpen) {
            Timber.e("手机通知权限已打开")
        } else {
            showOpenPushStatusDialog()
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun showOpenPushStatusDialog() {
        MaterialDialog.Builder(this)
            .title(R.string.tip_open_notification_permission)
            .titleColorRes(R.color.colorTitle)
            .content(R.string.tip_open_notification_permission_content)
            .contentColorRes(R.color.colorSubTitle)
            .negativeText(R.string.btn_cancel)
            .onNegative(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    QToast.show(
                        this@ClientMainActivity,
                        "请到应用管理页面打开通知权限，否则会影响消息通知"
                    )
                }
            })
            .positiveText(R.string.btn_confirm)
            .onPositive(object : MaterialDialog.SingleButtonCallback {
                override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                    openNotification()
                }
            })
            .show()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun openNotification() {
        // The intent is created outside the try block so the catch branch can reuse it for the
        // fallback screen.
        val localIntent = Intent()
        try {
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 the notification settings screen takes the package through the
                // android.provider extras; older versions use the app_package and app_uid extras.
                localIntent.putExtra("android.provider.extra.APP_PACKAGE", packageName)
                localIntent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            } else {
                localIntent.putExtra("app_package", packageName)
                localIntent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            // If the notification settings screen cannot be started, the same intent is redirected
            // to this package's application details screen through a package: URI.
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            localIntent.putExtra("package", packageName)
            localIntent.data = Uri.fromParts("package", packageName, null)
            startActivity(localIntent)
        }
    }

    companion object {
        /**
         * Only START_TAB is set, so the opened activity reads WAYBILL_STATUS as -1 and the waybill
         * tab keeps its default status.
         */
        fun openActivity(context: Context, type: Int) {
            val intent = Intent(context, ClientMainActivity::class.java)
            intent.putExtra("START_TAB", type)
            context.startActivity(intent)
        }
    }
}
