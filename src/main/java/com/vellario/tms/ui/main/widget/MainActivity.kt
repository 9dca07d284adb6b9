/*
 * Hosts the main screen: it asks for runtime permissions, then builds a bottom tab bar and swaps
 * cached fragments into one container. Startup runs initViewAndData, then requestPermission, then
 * initView, and initView runs whether permissions are granted, refused or the request errors. Tab
 * taps are passed to the view model's switchTab, and the activity watches the view model's showTab
 * and showWaybill LiveData to decide which fragment to show. Location work has three parts: the
 * service starts for user types 2 and 3, TmsLocation is authenticated, and the user is prompted
 * about location providers and background running. Notification permission is checked on every
 * resume, and two back presses within two seconds exit the app.
 */
package com.vellario.tms.ui.main.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import androidx.core.app.NotificationManagerCompat
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.Logs
import com.vellario.common.location.TmsLocation
import com.vellario.common.service.LocationService
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.tms.R
import com.vellario.tms.ui.bill.widget.BillFragment
import com.vellario.tms.ui.main.viewmodel.impl.MainVMImpl
import com.vellario.tms.ui.user.widget.BackgrounderSettingAty
import com.vellario.tms.ui.user.widget.UserFragment
import com.vellario.tms.ui.waybill.widget.WaybillFragment
import com.vellario.tms.ui.workbench.widget.WorkbenchFragment
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.SystemBarUtil
import com.qcloud.qclib.widget.bottombar.BottomNavigationBar
import com.qcloud.qclib.widget.bottombar.BottomNavigationItem
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import timber.log.Timber

/**
 * @des 主界面框架
 */
class MainActivity : BaseActivity<MainVMImpl>() {

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always exceed the 2000 ms window, so it only shows the toast.
     */
    private var mExitTime = 0L
    /**
     * Fragments are created on first use and then reused, so each tab keeps its instance across
     * switches.
     */
    private var workbenchFrg: WorkbenchFragment? = null
    private var waybillFrg: WaybillFragment? = null
    private var billFrg: BillFragment? = null
    private var userFrg: UserFragment? = null
    private var isClickTryLocation = false//是否点击过重新定位

    /**
     * Assigned in initBottomNavBar, and read by switchStart, so initBottomNavBar must run first.
     */
    private lateinit var workbenchItem: BottomNavigationItem
    private lateinit var waybillItem: BottomNavigationItem
    private lateinit var billItem: BottomNavigationItem
    private lateinit var userItem: BottomNavigationItem

    /**
     * -1 means no status was requested; switchWaybill and switchBill then leave an existing
     * fragment's status unchanged.
     */
    private var selectWaybillType: Int = -1//选中运单类型
    private var selectBillType: Int = -1//选中账单类型
    /**
     * Set in initView from user type 2. Drivers get three tabs with no bill tab, and the flag is
     * passed to the view model with every tab position.
     */
    private var isDriver: Boolean = false

    //获取ViewModel
    override fun initViewModel(): Class<MainVMImpl> = MainVMImpl::class.java

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViewAndData() {
        // The UI is not built here but only once the permission request reports back.
        requestPermission()
    }

    private fun requestPermission() {
        PermissionsManager(this)
                .requestArray(arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.CALL_PHONE
                ))
                .subscribe(object : Observer<Any> {
                    // An error still builds the screen, so a failed request does not leave the
                    // activity empty.
                    override fun onError(e: Throwable) {
                        initView()
                    }

                    // Results arrive untyped and are cast to Boolean so the overload below handles
                    // them.
                    override fun onNext(t: Any) {
                        onNext(t as Boolean)
                    }

                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // true means granted and is only logged; false shows a refusal toast. Both
                    // continue into initView.
                    fun onNext(t: Boolean) {
                        if (t) Timber.e(getString(R.string.toast_permission_open))
                        else QToast.show(this@MainActivity, R.string.toast_permission_refuse)
                        initView()
                    }
                })
    }

    private fun initView() {
        SystemBarUtil.transparencyStatusBar(this)
        // isDriver must be set before initBottomNavBar and switchStart, which depend on it for the
        // tab layout.
        isDriver = getUserType() == 2
        initBottomNavBar()
        mViewModel?.loginIM()
        startLocationService()
        initLocation()

        //指定启动tab
        switchStart(intent.getIntExtra("START_TAB", 0))
        // A missing extra keeps the current value, so the defaults of -1 survive when the launcher
        // passes no status.
        selectWaybillType = intent.getIntExtra("WAYBILL_STATUS", selectWaybillType)
        selectBillType = intent.getIntExtra("BILL_STATUS", selectBillType)

        // The flag is written only when the listener runs, which happens after the location check
        // passes or after its dialog is dismissed. Until then the background dialog can still
        // appear on a later launch.
        if (SharedUtil.getBoolean("key_prompt_location_background", false)) {
            //已经弹出过后台运行申请，不再弹出
            checkLocationEnable()
        } else {
            checkLocationEnable {
                SharedUtil.writeBoolean("key_prompt_location_background", true)

                val dialog = TipDialog(this)
                dialog.setTitle("后台运行申请")
                dialog.setTip("为确保在使用本应用时，能稳定有效地发送定位信息，我们需要获取后台运行的授权。如拒绝，可在设置中查看具体步骤进行重新授权。")
                dialog.setConfirmBtn("查看步骤")
                dialog.setCancelable(false)
                dialog.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
                    override fun onBtnClick(view: View) {
                        // The confirm button id comes from the staff module's resources, not this
                        // app's R.
                        if (view.id == com.vellario.staff.R.id.btn_confirm) {
                            startActivity(Intent(this@MainActivity, BackgrounderSettingAty::class.java))
                        }
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * The listener runs immediately when both providers are on; otherwise it runs when the prompt
     * is dismissed, including after the user opens settings. A null listener means nothing
     * follows. Example: GPS on and network off still shows the prompt.
     */
    private fun checkLocationEnable(listener: (() -> Unit)? = null) {
        val locManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //1.判断系统的GPS定位服务是否打开
        val isGpsClose = !locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        //2.判断系统网络定位服务是否打开
        val isNetClose = !locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider being off is enough to prompt.
        if (isGpsClose || isNetClose) {
            val dialog = TipDialog(this)
            dialog.setTitle("定位服务未开启")
            dialog.setTip("为确保在使用本应用时，能稳定有效地发送定位信息，请确保定位服务开启。")
            dialog.setConfirmBtn("去开启")
            dialog.setCancelable(false)
            dialog.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
                override fun onBtnClick(view: View) {
                    if (view.id == com.vellario.staff.R.id.btn_confirm) {
                        startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    }
                }
            })
            dialog.setOnDismissListener {
                if (listener != null) {
                    listener()
                }
            }
            dialog.show()
        } else {
            if (listener != null) {
                listener()
            }
        }
    }

    /**
     * Values 0 to 3 are read as workbench, waybill, bill and user. Any other value, or null, is
     * ignored. The waybill and bill tabs reuse the statuses last read from an intent.
     */
    override fun bindData() {
        super.bindData()
        mViewModel?.showTab?.observe(this, androidx.lifecycle.Observer<Int> { tab ->
            tab?.let {
                when (tab) {
                    0 -> switchWorkbench()
                    1 -> switchWaybill(selectWaybillType)
                    2 -> switchBill(selectBillType)
                    3 -> switchUser()
                }
            }
        })
        // Waybill is at bar position 1 in both the driver and non-driver layouts, so the highlight
        // matches the fragment just shown.
        mViewModel?.showWaybill?.observe(this, androidx.lifecycle.Observer<Int> { status ->
            switchWaybill(status)
            findViewById<BottomNavigationBar>(R.id.bottom_bar).selectTab(1, false)
        })
    }

    private fun initBottomNavBar() {
        findViewById<BottomNavigationBar>(R.id.bottom_bar).setMode(1)
        findViewById<BottomNavigationBar>(R.id.bottom_bar).setBackgroundStyle(1)

        // The constructor takes the selected-state icon, and the inactive icon is set separately.
        workbenchItem = BottomNavigationItem(R.mipmap.icon_workbench_select, R.string.tab_main_workbench)
        workbenchItem.setInactiveIconResource(R.mipmap.icon_workbench_normal)

        waybillItem = BottomNavigationItem(R.mipmap.icon_waybill_select, R.string.tab_main_waybill)
        waybillItem.setInactiveIconResource(R.mipmap.icon_waybill_normal)

        billItem = BottomNavigationItem(R.mipmap.icon_bill_select, R.string.tab_main_bill)
        billItem.setInactiveIconResource(R.mipmap.icon_bill_normal)

        userItem = BottomNavigationItem(R.mipmap.icon_user_select, R.string.tab_main_user)
        userItem.setInactiveIconResource(R.mipmap.icon_user_normal)

        findViewById<BottomNavigationBar>(R.id.bottom_bar).setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int) {
                mViewModel?.switchTab(position, isDriver)
            }

            override fun onTabUnselected(position: Int) {

            }

            // Reselecting goes through switchTab again, just as a new selection does.
            override fun onTabReselected(position: Int) {
                mViewModel?.switchTab(position, isDriver)
            }

        })
    }

    /**
     * The bar is cleared first so repeated calls do not add duplicate items. startIndex falls back
     * to 0 when there is no view model.
     */
    private fun switchStart(startTab: Int) {
        findViewById<BottomNavigationBar>(R.id.bottom_bar).clearAll()
        val startIndex = mViewModel?.getStartIndex(startTab, isDriver) ?: 0
        if (isDriver) {
            findViewById<BottomNavigationBar>(R.id.bottom_bar)
                    .addItem(workbenchItem)
                    .addItem(waybillItem)
                    .addItem(userItem)
                    .setFirstSelectedPosition(startIndex)
                    .initialise()
        } else {
            findViewById<BottomNavigationBar>(R.id.bottom_bar)
                    .addItem(workbenchItem)
                    .addItem(waybillItem)
                    .addItem(billItem)
                    .addItem(userItem)
                    .setFirstSelectedPosition(startIndex)
                    .initialise()
        }
        // switchTab is called directly for the start index, so the first fragment is requested
        // from the view model.
        mViewModel?.switchTab(startIndex, isDriver)
    }

    private fun switchWorkbench() {
        // Every switch helper replaces the same container, so only one tab fragment is attached at
        // a time.
        if (workbenchFrg == null) workbenchFrg = WorkbenchFragment()
        replaceFragment(workbenchFrg!!, R.id.fragment_container, false)
    }

    /**
     * A newly created fragment is not given selectStatus; only an existing one receives it, and
     * only when it is not -1.
     */
    private fun switchWaybill(selectStatus: Int = -1) {
        if (waybillFrg == null) waybillFrg = WaybillFragment()
        else if (selectStatus != -1) waybillFrg?.setCurrStatus(selectStatus)
        replaceFragment(waybillFrg!!, R.id.fragment_container, false)
    }

    private fun switchBill(selectStatus: Int = -1) {
        // Unlike waybill, the bill fragment receives the status at creation through newInstance.
        if (billFrg == null) billFrg = BillFragment.newInstance(selectStatus)
        else if (selectStatus != -1) billFrg?.setCurrStatus(selectStatus)
        replaceFragment(billFrg!!, R.id.fragment_container, false)
    }

    private fun switchUser() {
        if (userFrg == null) userFrg = UserFragment()
        replaceFragment(userFrg!!, R.id.fragment_container, false)
    }

    //启动定位服务
    private fun startLocationService() {
        // Only user types 2 and 3 start the service. LocationService.isReady being true skips the
        // start and logs a warning. Both outcomes are also posted to the crash reporter as Logs.
        val userType = getUserType()
        val isNeedLocation = userType == 2 || userType == 3
        Timber.tag("定位点上报").d("user type $userType $isNeedLocation")
        CrashReport.postCatchedException(Logs("user type $userType $isNeedLocation"))
        if (isNeedLocation) {
            if (!LocationService.isReady) LocationService.startService(this)
            else {
                Timber.tag("定位点上报").w("start location fail")
                CrashReport.postCatchedException(Logs("start location fail"))
            }
        }
    }

    private fun initLocation() {
        // The outcome is stored under location_is_init_success in shared preferences, true on
        // success and false on failure.
        TmsLocation.getInstance().auth("初始化省部平台", object : OnResultListener {
            override fun onSuccess(shippingNoteInfos: List<ShippingNoteInfo>?) {
                Timber.e("初始化定位成功")
                SharedUtil.writeBoolean("location_is_init_success", true)
            }

            override fun onFailure(errorCode: String, errorMsg: String) {
                Timber.e("初始化定位失败： $errorCode --> $errorMsg")
                // Every failure records false. The retry dialog appears only on the first
                // failure, since showing it sets isClickTryLocation; later failures, including the
                // retry itself, never prompt again.
                SharedUtil.writeBoolean("location_is_init_success", false)
                if (!isClickTryLocation) showLocationErr()
            }
        })
    }

    /**
     * The flag is set before the dialog appears, so the retry triggered by the positive button
     * cannot open this dialog again. Cancel only closes it.
     */
    private fun showLocationErr() {
        isClickTryLocation = true
        val dialog = MaterialDialog.Builder(this)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_open_location_err)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_re_do)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        initLocation()
                    }
                })
                .show()

    }

    /**
     * A missing START_TAB maps to index 0. Passing true to selectTab routes through the tab
     * listener and switchTab, which shows the fragment using the status extras just read.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val type = it.getIntExtra("START_TAB", 0)
            val position = mViewModel?.getStartIndex(type, isDriver) ?: 0
            selectWaybillType = intent.getIntExtra("WAYBILL_STATUS", selectWaybillType)
            selectBillType = intent.getIntExtra("BILL_STATUS", selectBillType)
            findViewById<BottomNavigationBar>(R.id.bottom_bar).selectTab(position, true)
        }
    }

    /**
     * Example: a press at 10000 ms shows the toast; a second press at 11500 ms (1500 ms later)
     * exits through appExit and System.exit; a second press at 12500 ms instead shows the toast
     * again and restarts the window.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - mExitTime > 2000) {
                QToast.show(this, R.string.toast_exit_app)
                mExitTime = System.currentTimeMillis()
                return true
            } else {
                BaseApplication.mAppManager?.appExit(this)
                System.exit(0)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the prompt reappears each time the activity returns while
        // notifications stay disabled.
        if (Build.VERSION.SDK_INT >= 21) checkPushSwitchStatus()
    }

    private fun checkPushSwitchStatus() {
        val notificationCompat = NotificationManagerCompat.from(this)
        val isOpened = notificationCompat.areNotificationsEnabled()
        if (isOpened) Timber.e("手机通知权限已打开")
        else showOpenPushStatusDialog()
    }

    //显示未开启消息推送提示
    private fun showOpenPushStatusDialog() {
        val dialog = MaterialDialog.Builder(this)
                .title(R.string.tip_open_notification_permission)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_open_notification_permission_content)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        QToast.show(this@MainActivity, "请到应用管理页面打开通知权限，否则会影响消息通知")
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

    /**
     * First tries the app notification settings screen, using different extras above and below API
     * 26. If starting it throws, the same intent is reused with its action and data switched to
     * the app details page.
     */
    private fun openNotification() {
        var intent: Intent = Intent()
        try {
            intent = Intent()
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            if (Build.VERSION.SDK_INT >= 26) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", this.packageName);
                intent.putExtra("android.provider.extra.CHANNEL_ID", this.applicationInfo.uid);
            } else {
                intent.putExtra("app_package", this.packageName);
                intent.putExtra("app_uid", this.applicationInfo.uid);
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", this.packageName, null));
            startActivity(intent);
        }
    }

    companion object {
        /**
         * Only the tab extra is set, so the waybill and bill statuses keep their current values
         * when the intent reaches an existing instance through onNewIntent.
         */
        fun openActivity(context: Context, type: Int) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra("START_TAB", type)
            context.startActivity(intent)
        }
    }
}
