/*
 * Runs the receiving user's profile screen: every resume refreshes user info and the
 * unread-message badge, and taps open settings, logout, role switch, messages, scanning and avatar
 * changes. Click listeners set up in initView call MineVMImpl, whose LiveData results come back
 * through the observers registered in bindData; these stop the loading dialog, show toasts and
 * navigate with ARouter. Avatar picking and QR scanning leave for other screens under two request
 * codes, and onActivityResult sends the returned Intent back by that code. The picture popup is
 * built on first use and then reused.
 */
package com.vellario.receive.ui.mine.widget

import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseApplication
import com.vellario.common.base.BaseFragment
import com.vellario.common.constants.AppConstants
import com.vellario.common.push.QPushPushManager
import com.vellario.common.ui.activity.ScanActivity
import com.vellario.common.utils.MessageUtil
import com.vellario.common.utils.TagAliasOperatorHelper
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.receive.R
import com.vellario.receive.ui.mine.viewmodel.impl.MineVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ScreenUtil
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_receive_mine.*

import timber.log.Timber

class MineFragment : BaseFragment<MineVMImpl>() {

    /**
     * Stays null until the change-head button is first tapped, then keeps the same popup for later
     * taps.
     */
    private var mPicturePop: SelectPicturePop? = null

    companion object {
        /**
         * These two codes are how onActivityResult tells an avatar pick from a scan result, so
         * they must differ from each other.
         */
        private const val EDIT_USER_HEAD_CODE = 8349
        private const val SCAN_QR_CODE = 8908
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_receive_mine
    }

    /**
     * Left empty; loading is driven by the autoRefresh call in onResume instead.
     */
    override fun beginLoad() {

    }

    override fun initViewModel(): Class<MineVMImpl> {
        return MineVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on each resume reruns the refresh listener, so user info and the unread badge
        // update after returning from other screens such as MessageActivity.
        pull_refresh.autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        // Successful user info ends the refresh spinner and fills the avatar, with the default
        // head image as placeholder, and the name.
        mViewModel?.userInfo?.observe(this, Observer {
            pull_refresh.finishRefresh()
            GlideUtil.loadCircleImage(mContext!!, iv_user_head, it.headImage, R.mipmap.bmp_man_head)
            tv_user_name.text = it.name
        })

        mViewModel?.errorValue?.observe(this, Observer {
            QToast.show(mContext, it.message)
            // The toast always shows, but the spinner is only stopped when the error is marked as
            // handled.
            if (it.isHandle) {
                pull_refresh.finishRefresh()
            }
        })

        // On a handled logout the open activities are cleared and the push alias removed before
        // the user-type selection screen is opened and the host finished.
        mViewModel?.logoutValue?.observe(this, Observer {
            QToast.show(mContext, it.message)
            stopLoadingDialog()
            if (it.isHandle) {
                BaseApplication.mAppManager?.killAllActivity()
                clearPushAlias()
                ARouter.getInstance().build("/app/SelectUserTypeActivity").withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
                activity?.finish()
            }
        })

        mViewModel?.editUserHead?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                // On success the message field carries the new image address to load; on failure
                // it carries the error text, shown as a toast.
                GlideUtil.loadCircleImage(mContext!!, iv_user_head, it.message, R.mipmap.bmp_man_head)
            } else {
                QToast.show(mContext, it.message)
            }
        })

        // Each target value is sent to the tag helper as an alias request; the shared sequence
        // counter is incremented first, so every request gets a new sequence number.
        mViewModel?.targetValue?.observe(this, Observer {
            val bean = TagAliasOperatorHelper.TagAliasBean()
            bean.action = 2
            bean.alias = it
            bean.aliasAction = true
            AppConstants.JPUSH_SEQUENCE++
            TagAliasOperatorHelper.getInstance().handleAction(mContext!!, AppConstants.JPUSH_SEQUENCE, bean)
        })

        // A handled role switch opens StaffMainActivity on tab 0 and closes the current activity.
        mViewModel?.selectRes?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it.message)
            if (it.isHandle) {
                ARouter.getInstance().build("/staff/StaffMainActivity")
                        .withInt("START_TAB", 0)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
                activity?.finish()
            }
        })
    }

    private fun initView() {
        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.loadData()
                refreshUnReadMessage()
            }
        })

        btn_change_head.setOnClickListener {
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(iv_user_head, Gravity.BOTTOM, 0, 0)
        }

        // Read once while the view is set up; both the item label and the target screen use this
        // same value, so a password set later is only reflected once the view is built again.
        val z = SharedUtil.getBoolean("user_password", false)
        if (z) {
            btn_change_login_password.setItemName(R.string.btn_change_login_password)
        } else {
            btn_change_login_password.setItemName(R.string.btn_set_login_password)
        }

        btn_change_login_password.setOnClickListener {
            if (z) {
                ARouter.getInstance().build("/common/ChangePasswordActivity").withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            } else {
                ARouter.getInstance().build("/common/SetPasswordActivity").withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            }
        }

        btn_about_us.setOnClickListener {
            ARouter.getInstance().build("/common/AboutUsActivity").withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }

        btn_contact_server.setOnClickListener {
            callTel(AppConstants.CONTACT_TEL)
        }

        // The switch entry and its divider show only when this flag is set; otherwise no click
        // listener is attached.
        if (SharedUtil.getBoolean("user_second_id", false)) {
            btn_switch_send.visibility = View.VISIBLE
            line_switch.visibility = View.VISIBLE
            btn_switch_send.setOnClickListener {
                showSwitchSend()
            }
        } else {
            btn_switch_send.visibility = View.GONE
            line_switch.visibility = View.GONE
        }

        btn_logout.setOnClickListener {
            showLogout()
        }

        iv_message.setOnClickListener {
            ARouter.getInstance().build("/common/MessageActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }

        iv_scan.setOnClickListener {
            // The cast requires the host activity to be an AppCompatActivity, as do the camera and
            // album calls below.
            ScanActivity.openActivity(activity as AppCompatActivity, SCAN_QR_CODE)
        }
    }

    /**
     * The badge count is capped for display, for example 5 shows "5", 99 shows "99", 100 shows
     * "99+", and 0 or less hides it.
     */
    private fun refreshUnReadMessage() {
        val unReadMessage = MessageUtil.getUnReadMessage()
        if (unReadMessage > 0) {
            tv_message_unread.visibility = View.VISIBLE
            val num = if (unReadMessage < 100) unReadMessage.toString() else "99+"
            tv_message_unread.text = num
        } else {
            tv_message_unread.visibility = View.GONE
        }
    }

    /**
     * Logout only starts after the positive button; the loading dialog opened here is closed by
     * the logoutValue observer.
     */
    private fun showLogout() {
        MaterialDialog.Builder(mContext!!)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_logout)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_confirm)
                .onPositive { dialog, which ->
                    startLoadingDialog()
                    mViewModel?.logout()
                }
                .show()
    }

    /**
     * As with logout, the loading dialog started on confirm is closed in the selectRes observer.
     */
    private fun showSwitchSend() {
        MaterialDialog.Builder(mContext!!)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_switch_send)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_confirm)
                .onPositive { dialog, which ->
                    startLoadingDialog()
                    mViewModel?.selectSend()
                }
                .show()
    }

    private fun clearPushAlias() {
        // The alias is removed using the target id kept in shared preferences.
        val userTarget = SharedUtil.getString("user_target_id")
        QPushPushManager.getInstance().unSetAlias(activity, userTarget)
    }

    private fun initSelectPicturePop() {
        // The screen width is read once and passed to both the camera and album calls, each
        // requesting the circle type under the avatar request code.
        val screenW = ScreenUtil.getScreenWidth(mContext!!)
        mPicturePop = SelectPicturePop(mContext!!).apply {
            setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
                override fun onViewClick(view: View) {
                    // Other clicks in the popup fall through with no action here.
                    when (view.id) {
                        R.id.btn_camera -> ImageSelectUtil.startCamera(activity as AppCompatActivity, EDIT_USER_HEAD_CODE, true, ImageSelectUtil.CIRCLE_TYPE, screenW)
                        R.id.btn_album -> ImageSelectUtil.openPhoto(activity as AppCompatActivity, EDIT_USER_HEAD_CODE, true, ImageSelectUtil.CIRCLE_TYPE, screenW)
                    }
                }
            })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent, as on cancel, is ignored for both request codes.
        if (data != null) {
            if (requestCode == EDIT_USER_HEAD_CODE) {
                val result = data.getStringArrayListExtra("select_result")
                // Only the first selected path is uploaded; a missing or empty list shows the
                // picture-failure toast.
                if (result != null && result.isNotEmpty()) {
                    // Both the upload and the scan handling run only when isInFragment() returns
                    // true.
                    if (isInFragment()) {
                        startLoadingDialog()
                        mViewModel?.uploadUserHead(result[0] ?: "")
                    }
                } else {
                    QToast.show(mContext, R.string.toast_get_picture_failure)
                }
            } else if (requestCode == SCAN_QR_CODE) {
                if (isInFragment()) {
                    // A missing extra becomes an empty string, so the blank check below covers
                    // both cases.
                    val result = data.getStringExtra("result_string") ?: ""
                    if (StringUtil.isNotBlank(result)) {
                        Timber.e("SCAN_RESULT = $result")
                        // The raw scanned text is passed unchanged to ScanQrCodeActivity.
                        ScanQrCodeActivity.openActivity(mContext!!, result)
                    } else {
                        QToast.show(mContext, R.string.toast_scan_content_empty)
                    }
                }
            }
        }
    }
}
