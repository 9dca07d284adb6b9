package com.vellario.staff.ui.mine.widget

import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseApplication
import com.vellario.common.base.BaseFragment
import com.vellario.common.constants.AppConstants
import com.vellario.common.push.QPushPushManager
import com.vellario.common.utils.MessageUtil
import com.vellario.common.utils.TagAliasOperatorHelper
import com.vellario.common.widgets.pop.SelectPicturePop
import com.vellario.staff.R
import com.vellario.staff.ui.mine.viewmodel.impl.MineVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ScreenUtil
import com.qcloud.qclib.utils.SharedUtil
import kotlinx.android.synthetic.main.fragment_staff_mine.*

class MineFragment : BaseFragment<MineVMImpl>() {

    override fun getLayoutId(): Int = R.layout.fragment_staff_mine

    override fun initViewModel(): Class<MineVMImpl> = MineVMImpl::class.java

    override fun beginLoad() {

    }

    override fun initViewAndData() {
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the profile and unread badge reload each time the fragment
        // comes back into view; the refresh listener does the loading.
        pull_refresh.autoRefresh()
    }

    override fun bindData() {
        super.bindData()

        // Delivery of user info is what ends the pull-to-refresh animation on success.
        getMViewModel()?.userInfo?.observe(this, Observer {
            pull_refresh.finishRefresh()
            GlideUtil.loadCircleImage(mContext!!, iv_user_head, it.headImage, R.mipmap.bmp_man_head)
            tv_user_name.text = it.name
        })

        getMViewModel()?.errorValue?.observe(this, androidx.lifecycle.Observer {
            QToast.show(mContext, it.message)
            // Only errors flagged as handled stop the refresh; other errors leave the animation
            // running.
            if (it.isHandle) {
                //数据请求失败，停止刷新
                pull_refresh.finishRefresh()
            }
        })

        getMViewModel()?.logoutValue?.observe(this, androidx.lifecycle.Observer {
            QToast.show(mContext, it.message)
            stopLoadingDialog()
            if (it.isHandle) {
                // Every activity is closed before the push alias is cleared and the user-type
                // screen opens, so back navigation cannot return to a logged-in screen.
                BaseApplication.mAppManager?.killAllActivity()
                clearPushAlias()
                ARouter.getInstance().build("/app/SelectUserTypeActivity")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                activity?.finish()
            }
        })

        getMViewModel()?.editUserHead?.observe(this, androidx.lifecycle.Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                // On success the message carries the new head image source rather than text, so it
                // is loaded instead of toasted.
                GlideUtil.loadCircleImage(mContext!!, iv_user_head, it.message, R.mipmap.bmp_man_head)
            } else {
                QToast.show(mContext, it.message)
            }
        })

        getMViewModel()?.targetValue?.observe(this, androidx.lifecycle.Observer {
            val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
            tagAliasBean.action = 2
            tagAliasBean.alias = it
            tagAliasBean.aliasAction = true
            // The shared sequence is incremented before use so each alias request gets its own
            // number.
            AppConstants.JPUSH_SEQUENCE++
            TagAliasOperatorHelper.getInstance().handleAction(mContext!!, AppConstants.JPUSH_SEQUENCE, tagAliasBean)
        })

        getMViewModel()?.selectRes?.observe(this, androidx.lifecycle.Observer {
            stopLoadingDialog()
            QToast.show(mContext, it.message)
            if (it.isHandle) {
                ARouter.getInstance()
                        .build("/receive/ReceiveMainActivity")
                        .withInt("START_TAB", 0)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                activity?.finish()
            }
        })

    }

    private fun initView() {
        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getMViewModel()?.loadData()
                refreshUnReadMessage()
            }
        })
        btn_change_head.setOnClickListener {
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(iv_user_head, android.view.Gravity.BOTTOM, 0, 0)
        }
        // Read once when the view is built; both the label and the click target keep this value
        // until the view is recreated.
        val hasPassword = SharedUtil.getBoolean("user_password", false)
        if (hasPassword) {
            btn_change_login_password.setItemName(R.string.btn_change_login_password)
        } else {
            btn_change_login_password.setItemName(R.string.btn_set_login_password)
        }
        btn_change_login_password.setOnClickListener {
            if (hasPassword) {
                ARouter.getInstance()
                        .build("/common/ChangePasswordActivity")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
            } else {
                ARouter.getInstance()
                        .build("/common/SetPasswordActivity")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
            }
        }
        btn_staff_complaint.setOnClickListener {
            MyComplaintActivity.openActivity(mContext!!)
        }
        btn_about_us.setOnClickListener {
            ARouter.getInstance()
                    .build("/common/AboutUsActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
        }
        btn_contact_server.setOnClickListener {
            callTel(AppConstants.CONTACT_TEL)
        }
        // The switch entry and its divider only appear for users with a second identity stored.
        if (SharedUtil.getBoolean("user_second_id", false)) {
            btn_switch_receive.visibility = View.VISIBLE
            line_switch.visibility = View.VISIBLE
            btn_switch_receive.setOnClickListener {
                showSwitchReceive()
            }
        } else {
            btn_switch_receive.visibility = View.GONE
            line_switch.visibility = View.GONE
        }
        btn_logout.setOnClickListener {
            showLogout()
        }
        iv_message.setOnClickListener {
            ARouter.getInstance()
                    .build("/common/MessageActivity")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
        }
    }

    private fun refreshUnReadMessage() {
        val unRead = MessageUtil.getUnReadMessage()
        if (unRead > 0) {
            tv_message_unread.visibility = View.VISIBLE
            // Counts of 100 or more are capped for display, e.g. 150 shows "99+" and 42 shows
            // "42"; zero or less hides the badge.
            val des: String = if (unRead < 100) {
                unRead.toString()
            } else {
                "99+"
            }
            tv_message_unread.text = des
        } else {
            tv_message_unread.visibility = View.GONE
        }
    }

    private fun showLogout() {
        MaterialDialog.Builder(mContext!!)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_logout)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_confirm)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        //退出登录
                        startLoadingDialog()
                        getMViewModel()?.logout()
                    }
                })
                .show()
    }

    // Confirmation starts the loading dialog; the selectRes observer closes it and navigates on
    // success.
    private fun showSwitchReceive() {
        MaterialDialog.Builder(mContext!!)
                .title(R.string.tip_title)
                .titleColorRes(R.color.colorTitle)
                .content(R.string.tip_switch_receive)
                .contentColorRes(R.color.colorSubTitle)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_confirm)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        startLoadingDialog()
                        getMViewModel()?.selectReceive()
                    }
                })
                .show()
    }

    private fun clearPushAlias() {
        // The alias to remove is the stored target id, so this must run before that value is
        // cleared.
        val target = SharedUtil.getString("user_target_id")
        QPushPushManager.getInstance().unSetAlias(activity, target)
    }

    private var mPicturePop: SelectPicturePop? = null
    // Built on first use only; the screen width is captured here and passed as the crop size for
    // both camera and album.
    private fun initSelectPicturePop() {
        val layoutWidth = ScreenUtil.getScreenWidth(mContext!!)
        mPicturePop = SelectPicturePop(mContext!!)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_camera -> {
                        // Camera and album share one request code, so onActivityResult handles
                        // both the same way.
                        ImageSelectUtil.startCamera(activity as AppCompatActivity,
                                EDIT_USER_HEAD_CODE,
                                true,
                                ImageSelectUtil.CIRCLE_TYPE,
                                layoutWidth)
                    }
                    R.id.btn_album -> {
                        ImageSelectUtil.openPhoto(activity as AppCompatActivity,
                                EDIT_USER_HEAD_CODE,
                                true,
                                ImageSelectUtil.CIRCLE_TYPE,
                                layoutWidth)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data, such as a cancelled pick, are ignored.
        if (data != null && requestCode == EDIT_USER_HEAD_CODE) {
            //编辑了用户头像信息
            val picList = data.getStringArrayListExtra("select_result")
            // A missing or empty selection shows a failure toast instead of uploading.
            if (picList == null || picList.isEmpty()) {
                QToast.show(mContext, R.string.toast_get_picture_failure)
            } else {
                // Upload only while the fragment is still attached, since it shows a dialog and
                // posts to the view model.
                if (isInFragment()) {
                    startLoadingDialog()
                    // Only the first selected picture is uploaded.
                    getMViewModel()?.uploadUserHead(picList[0] ?: "")
                }
            }
        }
    }

    companion object {
        private const val EDIT_USER_HEAD_CODE = 5349
    }
}
