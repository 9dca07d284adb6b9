/*
 * Runs the user's "mine" page: it shows the avatar and name, links to wallet, company info,
 * password, about and contact screens, and handles logout and avatar change. Every onResume
 * auto-refreshes the page, which calls loadData through the listener set in initView. LiveData
 * observers in bindData then fill the header or report errors. Changing the avatar goes through a
 * picture popup that launches the image picker with EDIT_USER_HEAD_CODE. onActivityResult then
 * sends the first selected path to uploadUserHead, and editUserHead carries the outcome back.
 * Logout is confirmed in a dialog, and its result tears down all activities and clears the push
 * alias.
 */
package com.vellario.client.ui.mine.widget

import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.client.ui.mine.viewmodel.impl.MineVMImpl
import com.vellario.common.base.BaseApplication
import com.vellario.common.base.BaseFragment
import com.vellario.common.constants.AppConstants
import com.vellario.common.push.QPushPushManager
import com.vellario.common.widgets.customview.ItemView
import com.vellario.common.widgets.pop.SelectPicturePop
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.materialdesign.enums.DialogAction
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ScreenUtil
import com.qcloud.qclib.utils.SharedUtil
import kotlinx.android.synthetic.main.fragment_client_mine.*

class MineFragment : BaseFragment<MineVMImpl>() {

    companion object {
        /**
         * The same request code is given to both picker launches and checked in onActivityResult;
         * changing one without the others drops the picked image.
         */
        private const val EDIT_USER_HEAD_CODE = 0x0545
    }

    private var mPicturePop: SelectPicturePop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_client_mine
    }

    override fun initViewModel(): Class<MineVMImpl>? {
        return MineVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }

    // Left empty on purpose in effect, since loading is driven by the autoRefresh in onResume
    // instead.
    override fun beginLoad() {
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so coming back from any screen opened here reloads the user
        // info.
        val pullRefresh = view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh)
        pullRefresh.autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        // R.mipmap.bmp_man_head is the placeholder and fallback while the head image loads.
        mViewModel?.userInfo?.observe(this, Observer { p ->
            val pullRefresh = view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh)
            pullRefresh.finishRefresh()
            GlideUtil.loadCircleImage(mContext!!, iv_user_head, p.headImage, R.mipmap.bmp_man_head)
            tv_user_name.text = p.name
        })
        // Every error is toasted, but the refresh is only ended for errors marked isHandle.
        mViewModel?.errorValue?.observe(this, Observer { data ->
            QToast.show(mContext, data.message)
            if (data.isHandle) {
                val pullRefresh = view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh)
                pullRefresh.finishRefresh()
            }
        })
        mViewModel?.logoutValue?.observe(this, Observer { data ->
            QToast.show(mContext, data.message)
            stopLoadingDialog()
            // Order matters here: activities are killed and the push alias is cleared while this
            // fragment's activity is still attached, because clearPushAlias uses it. Only then
            // does navigation move to the user-type route and finish the host.
            if (data.isHandle) {
                BaseApplication.mAppManager?.killAllActivity()
                clearPushAlias()
                ARouter.getInstance().build("/app/SelectUserTypeActivity").withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
                activity?.finish()
            }
        })
        mViewModel?.editUserHead?.observe(this, Observer { data ->
            stopLoadingDialog()
            // On success the message field carries the new image source loaded into the head view,
            // not text to show.
            if (data.isHandle) {
                GlideUtil.loadCircleImage(mContext!!, iv_user_head, data.message, R.mipmap.bmp_man_head)
            } else {
                QToast.show(mContext, data.message)
            }
        })
    }

    private fun initView() {
        val pullRefresh = view!!.findViewById<PullRefreshLayout>(R.id.pull_refresh)
        pullRefresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.loadData()
            }
        })
        val btnMyWallet = view!!.findViewById<ItemView>(R.id.btn_my_wallet)
        btnMyWallet.setOnClickListener {
            WalletActivity.openActivity(mContext!!)
        }

        val btnMyCompanyInfo  = view!!.findViewById<ItemView>(R.id.btn_my_company_info)
        btnMyCompanyInfo.setOnClickListener {
            CompanyInfoActivity.openActivity(mContext!!)
        }

        val btnChangeHead = view!!.findViewById<ItemView>(R.id.btn_change_head)
        btnChangeHead.setOnClickListener {
            // The popup is built lazily on the first tap and then reused on later taps.
            if (mPicturePop == null) {
                initSelectPicturePop()
            }
            mPicturePop?.showAtLocation(iv_user_head, Gravity.BOTTOM, 0, 0)
        }
        val btnChangeLoginPassword = view!!.findViewById<ItemView>(R.id.btn_change_login_password)
        btnChangeLoginPassword.setOnClickListener {
            ARouter.getInstance().build("/common/ChangePasswordActivity").withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
        val btnAboutUs = view!!.findViewById<ItemView>(R.id.btn_about_us)
        btnAboutUs.setOnClickListener {
            ARouter.getInstance().build("/common/AboutUsActivity").withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
        val btnContactService = view!!.findViewById<ItemView>(R.id.btn_contact_server)
        btnContactService.setOnClickListener { callTel(AppConstants.CONTACT_TEL) }
        val btnLogout = view!!.findViewById<AppCompatTextView>(R.id.btn_logout)
        btnLogout.setOnClickListener { showLogout() }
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
                    // Only the positive button starts work; the logout outcome arrives through
                    // logoutValue, which closes the loading dialog.
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        startLoadingDialog()
                        mViewModel?.logout()
                    }
                })
                .show()
    }

    private fun clearPushAlias() {
        // The alias removed is the id stored under "user_target_id" in shared preferences.
        val user_id = SharedUtil.getString("user_target_id")
        val manager = QPushPushManager.getInstance()
        manager.unSetAlias(activity, user_id)
    }

    private fun initSelectPicturePop() {
        val screenW = ScreenUtil.getScreenWidth(mContext!!)
        mPicturePop = SelectPicturePop(mContext!!)
        mPicturePop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            // Camera and album both use EDIT_USER_HEAD_CODE, circle type and the screen width, so
            // either route ends in the same onActivityResult branch.
            override fun onViewClick(v: View) {
                when (v.id) {
                    R.id.btn_camera -> ImageSelectUtil.startCamera(activity as AppCompatActivity, EDIT_USER_HEAD_CODE, true, ImageSelectUtil.CIRCLE_TYPE, screenW)
                    R.id.btn_album -> ImageSelectUtil.openPhoto(activity as AppCompatActivity, EDIT_USER_HEAD_CODE, true, ImageSelectUtil.CIRCLE_TYPE, screenW)
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null intent, such as a cancelled pick, is ignored silently; only a returned intent
        // with this request code is handled.
        if (data != null) {
            if (requestCode == EDIT_USER_HEAD_CODE) {
                val result = data.getStringArrayListExtra("select_result")
                // Only the first path in "select_result" is uploaded. An empty or missing list
                // shows the get-picture failure toast instead.
                if (result != null && result.isNotEmpty()) {
                    // The upload starts only while isInFragment holds, so a result that arrives
                    // when the fragment isn't attached is dropped without a loading dialog.
                    if (isInFragment) {
                        startLoadingDialog()
                        mViewModel?.uploadUserHead(result[0] ?: "")
                    }
                } else {
                    QToast.show(mContext, R.string.toast_get_picture_failure)
                }
            }
        }
    }

}
