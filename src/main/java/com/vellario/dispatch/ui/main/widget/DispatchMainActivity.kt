/*
 * Hosts the dispatcher home screen: a four-tab bottom bar that swaps workbench, task, order and
 * waybill fragments in one container. On start it requests permissions and only then builds the
 * bar, logs into IM, picks the start tab from the intent extras and authorizes location. Tab taps
 * call the view model's switchTab, and the resulting showTab value comes back through observers
 * that create each fragment once and reuse it. showOrder and showWaybill jump straight to a tab
 * with a preset status, onResume prompts for notification access, and the back key needs two
 * presses to exit.
 */
package com.vellario.dispatch.ui.main.widget

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.KeyEvent
import androidx.core.app.NotificationManagerCompat
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.vellario.common.base.BaseActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.enums.OrderStatus
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.location.TmsLocation
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.viewmodel.impl.DispatchMainVMImpl
import com.vellario.dispatch.ui.order.widget.OrderFragment
import com.vellario.dispatch.ui.task.widget.TaskFragment
import com.vellario.dispatch.ui.waybill.widget.WaybillFragment
import com.vellario.dispatch.ui.workbench.widget.WorkbenchFragment
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.widget.bottombar.BottomNavigationBar
import com.qcloud.qclib.widget.bottombar.BottomNavigationItem
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import timber.log.Timber
import kotlin.system.exitProcess

/**
 * 主页
 */
class DispatchMainActivity : BaseActivity<DispatchMainVMImpl>() {

    /**
     * Built in initBottomNavBar; they must exist before switchStart adds them to the bar.
     */
    private lateinit var waybillItem : BottomNavigationItem
    private lateinit var orderItem : BottomNavigationItem
    private lateinit var taskItem : BottomNavigationItem
    private lateinit var workbenchItem : BottomNavigationItem

    /**
     * Created lazily on first use and reused on every later switch, so each tab keeps a single
     * instance.
     */
    private var taskFrg : TaskFragment? = null
    private var orderFrg : OrderFragment? = null
    private var workbenchFrg : WorkbenchFragment? = null
    private var waybillFrg : WaybillFragment? = null

    /**
     * Time of the last back press that showed the exit toast; starting at 0 means the first press
     * always shows it.
     */
    private var mExitTime: Long = 0

    /**
     * Order status from the intent, -1 for none. It is read each time tab 2 is shown and kept
     * until a new intent replaces it.
     */
    private var orderStatus = -1

    override fun getLayoutId(): Int = R.layout.activity_dispatch_main

    override fun initViewModel(): Class<DispatchMainVMImpl>? = DispatchMainVMImpl::class.java

    /**
     * Runs from the permission callbacks. initBottomNavBar must come before switchStart, because
     * switchStart adds the lateinit items it creates.
     */
    private fun initView() {
        initBottomNavBar()

        getMViewModel()?.loginIM()

        // Example: openActivity(context, 2, 5) gives startTab 2 and orderStatus 5, so
        // switchStart(2) posts showTab 2 and the observer calls switchOrder(5).
        val startTab = intent.getIntExtra("START_TAB", 0)
        orderStatus = intent.getIntExtra("ORDER_STATUS", -1)
        switchStart(startTab)

        // 初始化定位
        initLocation()
    }

    /**
     * Asks for storage, location, phone-state and call permissions together. A refusal shows a
     * toast, but initView runs after every result and also on error, so the screen is built
     * whether or not access is granted.
     */
    private fun requestPermission() {
        PermissionsManager(this).requestArray(arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE)).subscribe(object : Observer<Boolean>{
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: Boolean) {
                if(t){
                    Timber.e(getString(R.string.toast_permission_open))
                }else{
                    QToast.show(this@DispatchMainActivity, R.string.toast_permission_refuse)
                }

                initView()
            }

            override fun onError(e: Throwable) {
                initView()
            }

        })
    }

    /**
     * Only starts the permission request; the rest of set-up waits in its callbacks.
     */
    override fun initViewAndData() {

        requestPermission()
    }

    override fun bindData() {
        super.bindData()

        // Maps positions to fragments. The order 0 workbench, 1 task, 2 order, 3 waybill must
        // match the order in which switchStart adds the items.
        getMViewModel()?.showTab?.observe(this, androidx.lifecycle.Observer {
            when(it){
                0 -> switchWorkbench()
                1 -> switchTask()
                // Passes the intent's orderStatus, so -1 leaves an existing order fragment on its
                // current status.
                2 -> switchOrder(orderStatus)
                3 -> switchWaybill()
            }
        })

        // Event-bus jumps swap the fragment here with the given status, then highlight the
        // matching tab, passing false to selectTab.
        getMViewModel()?.showWaybill?.observe(this, androidx.lifecycle.Observer {
            switchWaybill(it)
            findViewById<BottomNavigationBar>(R.id.bottom_bar).selectTab(3, false)
        })

        getMViewModel()?.showOrder?.observe(this, androidx.lifecycle.Observer {
            switchOrder(it)
            findViewById<BottomNavigationBar>(R.id.bottom_bar).selectTab(2, false)
        })
    }

    private fun initBottomNavBar() {
        findViewById<BottomNavigationBar>(R.id.bottom_bar).setMode(1)
        findViewById<BottomNavigationBar>(R.id.bottom_bar).setBackgroundStyle(1)
        // Each item gets a selected icon and an inactive icon; the items are added to the bar
        // later, in switchStart.
        workbenchItem = BottomNavigationItem(R.mipmap.icon_workbench_select, R.string.tab_dispatch_workbench).apply { setInactiveIconResource(R.mipmap.icon_workbench_normal) }
        taskItem = BottomNavigationItem(R.mipmap.icon_task_select, R.string.tab_dispatch_task).apply { setInactiveIconResource(R.mipmap.icon_task_normal) }
        orderItem = BottomNavigationItem(R.mipmap.icon_bill_select, R.string.tab_dispatch_order).apply { setInactiveIconResource(R.mipmap.icon_bill_normal) }
        waybillItem = BottomNavigationItem(R.mipmap.icon_waybill_select, R.string.tab_dispatch_waybill).apply { setInactiveIconResource(R.mipmap.icon_waybill_normal) }

        // Selecting and reselecting a tab both call switchTab, so tapping the current tab posts
        // showTab again and replaces the fragment again.
        findViewById<BottomNavigationBar>(R.id.bottom_bar).setTabSelectedListener(object : BottomNavigationBar.OnTabSelectedListener{
            override fun onTabReselected(position: Int) {
                getMViewModel()?.switchTab(position)
            }

            override fun onTabUnselected(position: Int) {
            }

            override fun onTabSelected(position: Int) {
                getMViewModel()?.switchTab(position)
            }

        })
    }

    private fun switchStart(startTab : Int) {
        // Empties the bar before the four items are added, so their positions always start at 0.
        findViewById<BottomNavigationBar>(R.id.bottom_bar).clearAll()
        findViewById<BottomNavigationBar>(R.id.bottom_bar)
                .addItem(workbenchItem)
                .addItem(taskItem)
                .addItem(orderItem)
                .addItem(waybillItem)
                .setFirstSelectedPosition(startTab)
                .initialise()

        // Posts the start tab through the view model so the showTab observer puts the matching
        // fragment in the container.
        getMViewModel()?.switchTab(startTab)
    }

    private fun switchWorkbench() {
        if (workbenchFrg == null) { workbenchFrg = WorkbenchFragment() }

        replaceFragment(workbenchFrg!!, R.id.fragment_dispatch_container, false)
    }

    private fun switchTask() {
        if (taskFrg == null) { taskFrg = TaskFragment() }

        replaceFragment(taskFrg!!, R.id.fragment_dispatch_container, false)
    }

    /**
     * -1 means no status chosen: a new fragment then starts on UN_DISPATCH, and an existing one
     * keeps its status. E.g. a first call with -1 creates newInstance(UN_DISPATCH.key); a later
     * call with 3 calls setSelectStatus(3) on that same fragment.
     */
    private fun switchOrder(selectStatus : Int = -1) {
        if (orderFrg == null) {
            orderFrg = OrderFragment.newInstance(if (selectStatus == -1) OrderStatus.UN_DISPATCH.key else selectStatus)
        } else {
            if (selectStatus != -1) {
                orderFrg?.setSelectStatus(selectStatus)
            }
        }

        replaceFragment(orderFrg!!, R.id.fragment_dispatch_container, false)
    }

    /**
     * Same rule as switchOrder, with UN_RECEIVE as the default for a new waybill fragment.
     */
    private fun switchWaybill(selectStatus : Int = -1) {
        if (waybillFrg == null) {
            waybillFrg = WaybillFragment.newInstance(if (selectStatus == -1) WaybillStatus.UN_RECEIVE.key else selectStatus)
        } else {
            if (selectStatus != -1) {
                waybillFrg?.setSelectStatus(selectStatus)
            }
        }

        replaceFragment(waybillFrg!!, R.id.fragment_dispatch_container, false)
    }

    /**
     * 初始化定位
     */
    private fun initLocation() {
        // Authorizes the location service and stores the outcome as true or false under
        // location_is_init_in_dispatch; each call overwrites the flag.
        TmsLocation.getInstance().auth("调度端初始化省部平台", object : OnResultListener {
            override fun onSuccess(shippingNoteInfos: MutableList<ShippingNoteInfo>?) {
                Timber.e("初始化定位成功")
                SharedUtil.writeBoolean("location_is_init_in_dispatch", true)
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                Timber.e("初始化定位失败： " + errorCode + " --> " + errorMsg)
                SharedUtil.writeBoolean("location_is_init_in_dispatch", false)
            }

        })
    }

    companion object {
        /**
         * START_TAB picks the tab by position. ORDER_STATUS defaults to -1, which sets no order
         * status.
         */
        fun openActivity(context: Context, type: Int, orderStatus: Int = -1) {
            val intent = Intent(context, DispatchMainActivity::class.java)
            intent.putExtra("START_TAB", type)
            intent.putExtra("ORDER_STATUS", orderStatus)
            context.startActivity(intent)
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Runs loginIM again; if IM is already logged in, this only reloads chat data.
        getMViewModel()?.loginIM()
        intent?.let {
            val startTab = it.getIntExtra("START_TAB", 0)
            // orderStatus is updated before the tab is selected, so a following switch to tab 2
            // reads the new value. Unlike the bindData observers, this passes true to selectTab.
            orderStatus = it.getIntExtra("ORDER_STATUS", -1)
            findViewById<BottomNavigationBar>(R.id.bottom_bar).selectTab(startTab, true)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // When no user is logged in, the default key handling applies and the double-press rule is
        // skipped.
        if (!BaseApplication.isLogin()) {
            return super.onKeyDown(keyCode, event)
        }

        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            // Example: a press at 10000 ms with mExitTime 0 shows the toast, stores 10000 and
            // consumes the event. A press at 11500 is within 2000 ms and exits the app and the
            // process, while a press at 12500 would show the toast again.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                QToast.show(this, R.string.toast_exit_app)
                mExitTime = System.currentTimeMillis()
                return true
            } else {
                BaseApplication.getMAppManager()?.appExit(this)
                exitProcess(0)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume, so the dialog reappears each time the screen returns while
        // notifications stay off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            checkPushSwitchStatus()
        }
    }

    private fun checkPushSwitchStatus() {
        val notificationManagerCompat = NotificationManagerCompat.from(this)

        // NotificationManagerCompat reports whether notifications are enabled for this app.
        val isOpened = notificationManagerCompat.areNotificationsEnabled()
        if (isOpened) {
            Timber.e("手机通知权限已打开")
        } else {
            showOpenPushStatusDialog()
        }
    }

    private fun showOpenPushStatusDialog() {
        // Cancel only shows a toast reminder; Confirm opens the notification settings.
        MaterialDialog.Builder(this).title(R.string.tip_open_notification_permission)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_open_notification_permission_content)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        QToast.show(this@DispatchMainActivity, "请到应用管理页面打开通知权限，否则会影响消息通知")
                    }
                })
                .positiveText(R.string.btn_confirm)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        openNotification()
                    }
                }).show()
    }

    private fun openNotification() {
        val intent = Intent()
        try {
            // Uses the extras keyed by API level: the provider extras on O and above, app_package
            // and app_uid below.
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName())
                intent.putExtra("android.provider.extra.CHANNEL_ID", applicationInfo.uid)
            } else {
                intent.putExtra("app_package", getPackageName())
                intent.putExtra("app_uid", applicationInfo.uid)
            }
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.putExtra("package", getPackageName())
            intent.data = Uri.fromParts("package", getPackageName(), null)
            startActivity(intent)
        }
    }
}
