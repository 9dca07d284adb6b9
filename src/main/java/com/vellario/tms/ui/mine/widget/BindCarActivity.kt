/*
 * Walks the user through uploading vehicle documents as a series of fragments shown one at a time
 * in a single container, then confirms the collected data and passes it to the view model for
 * submission. The view model's bindCarStep LiveData moves the flow forward: each value makes a
 * show method save the fragment being left into one of four beans and display the next one.
 * currStep records the visible step so the back key and the toolbar button can return one step.
 * Fragments are created lazily and reused, so their input survives moving back and forth. Errors
 * from errorValue stop the loading dialog, get reported, and can end the activity.
 */
package com.vellario.tms.ui.mine.widget

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.SubmitDrivingLicenseBean
import com.vellario.common.beans.SubmitICCardBean
import com.vellario.common.beans.SubmitTransportPermitBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.ui.main.widget.MainActivity
import com.vellario.tms.ui.mine.viewmodel.impl.BindCarVMImpl
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import timber.log.Timber

/**
 * 绑定车辆信息页面
 */
class BindCarActivity : BaseActivity<BindCarVMImpl>() {

    companion object {
        /**
         * The extra key must match the one read in initViewAndData; the flag decides where leaving
         * the flow goes.
         */
        fun openActivity(context: Context, isFromRegister: Boolean) {
            val intent = Intent(context, BindCarActivity::class.java)
            intent.putExtra("IS_FROM_REGISTER", isFromRegister)
            context.startActivity(intent)
        }
    }

    // 行驶证主页-0、行驶证副页-1、挂车行驶证主页-2、挂车行驶证副页-3、道路运营证-4、IC卡-5
    private var currStep = 0
    /**
     * Set when steps 4 and 5 are entered, so that step 6 knows which of the two last fragments to
     * save from.
     */
    private var isUploadIc = false
    /**
     * True when the saved vehicle type name contains 牵引车; it picks the second-page fragment to
     * save from and to return to from steps 4 and 5.
     */
    private var isGua = false
    private var isFromRegister = false
    /**
     * Cached fragments; the main-page and second-page classes are each used twice, and a flag
     * passed to newInstance tells the instances apart.
     */
    private var mUploadDrivingMainFrg: UploadDrivingLicenseMainFragment? = null
    private var mUploadDrivingSecondFrg: UploadDrivingLicenseSecondFragment? = null
    private var mUploadGuaMainFrg: UploadDrivingLicenseMainFragment? = null
    private var mUploadGuaSecondFrg: UploadDrivingLicenseSecondFragment? = null
    private var mUploadTransportPermitFrg: UploadTransportPermitFragment? = null
    private var mUploadIcCardFrg: UploadIcCardFragment? = null
    private var mConfirmDialog: TipDialog? = null
    private var mTipDialog: TipDialog? = null

    /**
     * Filled step by step through the fragments' saveData and submitted together;
     * drivingLicenseBean is written by both the main-page and second-page fragments.
     */
    private val drivingLicenseBean = SubmitDrivingLicenseBean()
    private val guaBean = SubmitDrivingLicenseBean()
    private val transportPermitBean = SubmitTransportPermitBean()
    private val icCardBean = SubmitICCardBean()

    override fun getLayoutId(): Int = R.layout.activity_bind_car

    override fun initViewModel(): Class<BindCarVMImpl> = BindCarVMImpl::class.java

    /**
     * Starts at step 0; the toolbar button shares the back handling of the hardware key.
     */
    override fun initViewAndData() {
        isFromRegister = intent.getBooleanExtra("IS_FROM_REGISTER", false)
        showUploadDrivingMain()
        findViewById<CustomToolbar>(R.id.toolbar).setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                onBackClick()
            }
        })
    }

    override fun bindData() {
        super.bindData()
        // A value of n shows step n, and the show method first saves the fragment being left. Null
        // or any value outside 1 to 6 restarts at step 0.
        mViewModel?.bindCarStep?.observe(this, object : androidx.lifecycle.Observer<Int> {
            override fun onChanged(integer: Int?) {
                when (integer) {
                    1 ->
                        // 行驶证主页
                        showUploadDrivingSecond()
                    2 ->
                        // 行驶证副页
                        showUploadGuaMain()
                    3 ->
                        // 挂车行驶证主页
                        showUploadGuaSecond()
                    // showUploadTransportPermit chooses by isGua which second-page fragment to
                    // save from, so it works both after step 3 and after step 1.
                    4 -> {
                        // 挂车行驶证副页
                        isUploadIc = false
                        showUploadTransportPermit()
                    }
                    5 -> {
                        // 道路运营证
                        isUploadIc = true
                        showUploadIcCard()
                    }
                    // Step 6 only saves the last fragment and asks for confirmation. No fragment
                    // is replaced, so currStep stays at 4 or 5 and back still works from there.
                    6 -> {
                        // IC卡或道路运营证
                        if (isUploadIc) {
                            mUploadIcCardFrg?.saveData(icCardBean)
                        } else {
                            mUploadTransportPermitFrg?.saveData(transportPermitBean)
                        }
                        showConfirmDialog()
                    }
                    else -> {
                        // 行驶证主页
                        showUploadDrivingMain()
                    }
                }
            }
        })
        mViewModel?.errorValue?.observe(this, object : androidx.lifecycle.Observer<LoadResBean> {
            override fun onChanged(bean: LoadResBean?) {
                stopLoadingDialog()
                // Only this exact message text gets the vehicle-exists dialog; every other message
                // is shown as a toast.
                if (StringUtil.isEquals("车辆已存在", bean!!.message)) {
                    showTipDialog()
                } else {
                    QToast.show(this@BindCarActivity, bean.message!!)
                }
                // When the error is marked handled, the flow ends. Coming from registration it
                // first opens MainActivity with 3.
                if (bean.isHandle) {
                    if (isFromRegister) {
                        MainActivity.openActivity(this@BindCarActivity, 3)
                    }
                    finish()
                }
            }
        })
    }

    /**
     * 行驶证主页
     */
    private fun showUploadDrivingMain() {
        // Saves nothing. The cached fragment keeps its earlier input when the user returns here.
        currStep = 0
        if (mUploadDrivingMainFrg == null) {
            mUploadDrivingMainFrg = UploadDrivingLicenseMainFragment.newInstance(false)
        }
        replaceFragment(mUploadDrivingMainFrg, R.id.fragment_bind_car, false)
    }

    /**
     * 行驶证副页
     */
    private fun showUploadDrivingSecond() {
        currStep = 1
        // The main page is saved before isGua is derived, so the tractor check uses the latest
        // vehicle type. For example, changing the type back on step 0 updates isGua on the next
        // advance.
        mUploadDrivingMainFrg?.saveData(drivingLicenseBean)
        isGua = StringUtil.contains(drivingLicenseBean.vehicleTypeName, "牵引车")
        Timber.e("行驶证主页 = $drivingLicenseBean")
        if (mUploadDrivingSecondFrg == null) {
            mUploadDrivingSecondFrg = UploadDrivingLicenseSecondFragment.newInstance(isGua, false)
        } else {
            // newInstance arguments only apply when the fragment is first created, so a reused
            // fragment is told the new isGua directly.
            mUploadDrivingSecondFrg?.refreshGua(isGua)
        }
        replaceFragment(mUploadDrivingSecondFrg, R.id.fragment_bind_car, false)
    }

    /**
     * 挂车行驶证主页
     */
    private fun showUploadGuaMain() {
        currStep = 2
        // Saves the truck second page into the same bean the main page already filled.
        mUploadDrivingSecondFrg?.saveData(drivingLicenseBean)
        Timber.e("行驶证副页 = $drivingLicenseBean")
        if (mUploadGuaMainFrg == null) {
            mUploadGuaMainFrg = UploadDrivingLicenseMainFragment.newInstance(true)
        }
        replaceFragment(mUploadGuaMainFrg, R.id.fragment_bind_car, false)
    }

    /**
     * 挂车行驶证副页
     */
    private fun showUploadGuaSecond() {
        currStep = 3
        // The trailer pages write to guaBean, kept apart from the truck's drivingLicenseBean.
        mUploadGuaMainFrg?.saveData(guaBean)
        Timber.e("挂车行驶证主页 = $guaBean")
        if (mUploadGuaSecondFrg == null) {
            mUploadGuaSecondFrg = UploadDrivingLicenseSecondFragment.newInstance(false, true)
        }
        replaceFragment(mUploadGuaSecondFrg, R.id.fragment_bind_car, false)
    }

    /**
     * 道路运营证
     */
    private fun showUploadTransportPermit() {
        currStep = 4
        // Whichever second page was shown last is saved: the trailer's when isGua is true,
        // otherwise the truck's.
        if (isGua) {
            mUploadGuaSecondFrg?.saveData(guaBean)
            Timber.e("挂车行驶证副页 = $guaBean")
        } else {
            mUploadDrivingSecondFrg?.saveData(drivingLicenseBean)
            Timber.e("行驶证副页 = $drivingLicenseBean")
        }
        if (mUploadTransportPermitFrg == null) {
            mUploadTransportPermitFrg = UploadTransportPermitFragment()
        }
        replaceFragment(mUploadTransportPermitFrg, R.id.fragment_bind_car, false)
    }

    /**
     * IC卡
     */
    private fun showUploadIcCard() {
        // Nothing is saved on entering this step. At step 6 only the fragment picked by isUploadIc
        // is saved.
        currStep = 5
        if (mUploadIcCardFrg == null) {
            mUploadIcCardFrg = UploadIcCardFragment()
        }
        replaceFragment(mUploadIcCardFrg, R.id.fragment_bind_car, false)
    }

    /**
     * 确认提交信息对话框
     */
    private fun showConfirmDialog() {
        // The dialog is reused, but its texts and listener are set again on every call.
        if (mConfirmDialog == null) {
            mConfirmDialog = TipDialog(this)
        }
        mConfirmDialog?.setTitleRes(R.string.tip_title)
        mConfirmDialog?.setTipRes(R.string.tip_ocr_confirm)
        mConfirmDialog?.setCancelBtn(R.string.btn_check_again)
        mConfirmDialog?.setConfirmBtn(R.string.btn_confirm)
        mConfirmDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    // Only the confirm button submits; any other button does nothing here.
                    com.vellario.staff.R.id.btn_confirm -> {
                        // The errorValue observer stops this loading dialog.
                        startLoadingDialog()
                        // All four beans are sent together, including the ones for steps the user
                        // did not pass through.
                        mViewModel?.submit(drivingLicenseBean, guaBean, transportPermitBean, icCardBean)
                    }
                    else -> {
                    }
                }
            }
        })
        mConfirmDialog?.show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the down action of the back key is handled, and it is consumed so the system does
        // not close the activity directly.
        if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_DOWN) {
            onBackClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 返回键监听
     */
    private fun onBackClick() {
        // Each step returns to the previous one through the same show methods, so the page being
        // returned to saves data again. For example, back from step 2 calls
        // showUploadDrivingSecond, which saves the main page and recomputes isGua. Steps 4 and 5
        // both return to a second page chosen by isGua. Step 0 and unknown steps ask whether to
        // quit.
        when (currStep) {
            0 ->
                // 行驶证主页
                showLogout()
            1 ->
                // 行驶证主页
                showUploadDrivingMain()
            2 ->
                // 行驶证副页
                showUploadDrivingSecond()
            3 ->
                // 挂车行驶证主页
                showUploadGuaMain()
            4 ->
                // 挂车行驶证副页或行驶证副页
                if (isGua) {
                    showUploadGuaSecond()
                } else {
                    showUploadDrivingSecond()
                }
            5 ->
                // 挂车行驶证副页或行驶证副页
                if (isGua) {
                    showUploadGuaSecond()
                } else {
                    showUploadDrivingSecond()
                }
            else ->
                showLogout()
        }
    }

    /**
     * 退出绑定车辆确认框
     */
    private fun showLogout() {
        // On confirm, a user coming from registration is sent to MainActivity with 3 and this
        // activity is not finished; otherwise the activity just closes.
        MaterialDialog.Builder(this)
                .titleColorRes(R.color.colorTitle)
                .contentColorRes(R.color.colorSubTitle)
                .title(R.string.tip_title)
                .content(R.string.tip_out_to_bind_car)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_ok)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        if (isFromRegister) {
                            MainActivity.openActivity(this@BindCarActivity, 3)
                        } else {
                            finish()
                        }
                    }
                })
                .show()
    }

    /**
     * 车辆已存在对话框
     */
    private fun showTipDialog() {
        // Reused like the confirm dialog. Confirm calls the support number through callTel.
        if (mTipDialog == null) {
            mTipDialog = TipDialog(this)
        }
        mTipDialog?.setTitleRes(R.string.tip_car_has_bind_title)
        mTipDialog?.setTipRes(R.string.tip_car_has_bind_content)
        mTipDialog?.setCancelBtn(R.string.btn_input_wrong)
        mTipDialog?.setConfirmBtn(R.string.btn_contact_service)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    com.vellario.staff.R.id.btn_confirm -> {
                        callTel(AppConstants.CONTACT_TEL)
                    }
                    else -> {
                    }
                }
            }
        })
        mTipDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded to the fragment the base class holds as current, so the upload
        // step that started the request receives it.
        mCurrFragment?.onActivityResult(requestCode, resultCode, data)
    }
}
