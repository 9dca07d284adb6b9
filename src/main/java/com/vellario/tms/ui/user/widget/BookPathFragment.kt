/*
 * Lets the user pick up to five frequently used provinces from a three-column grid and saves the
 * choice through BookPathVMImpl. beginLoad shows a loading dialog and asks the view model for the
 * provinces. bindData watches three LiveData streams, and each one closes that dialog before it
 * fills the grid, shows an error or shows the registration-success dialog. A button in that dialog
 * sets the push alias and logs into chat with the stored user id, then opens the next screen. It
 * also asks the app manager to close LoginActivity and finishes this fragment's activity.
 */
package com.vellario.tms.ui.user.widget

import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager

import com.vellario.chat.utils.ChatHelper
import com.vellario.common.base.BaseApplication
import com.vellario.common.base.BaseFragment
import com.vellario.common.constants.AppConstants
import com.vellario.common.utils.TagAliasOperatorHelper
import com.vellario.tms.R
import com.vellario.tms.adapters.OftenProvinceAdapter
import com.vellario.tms.ui.main.widget.MainActivity
import com.vellario.tms.ui.mine.widget.BindCarActivity
import com.vellario.tms.ui.mine.widget.BindDriverActivity
import com.vellario.tms.ui.user.viewmodel.impl.BookPathVMImpl
import com.vellario.tms.widgets.dialog.RegisterSuccessDialog
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ApiReplaceUtil
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_book_path.*

import timber.log.Timber

class BookPathFragment : BaseFragment<BookPathVMImpl>() {

    private var mAdapter: OftenProvinceAdapter? = null

    /**
     * Built lazily on the first successful save and then reused. onDestroy dismisses it if it is
     * still showing.
     */
    private var mDialog: RegisterSuccessDialog? = null

    override fun initViewModel(): Class<BookPathVMImpl> {
        return BookPathVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_book_path
    }

    override fun initViewAndData() {
        initView()
    }

    override fun beginLoad() {
        loadData()
    }

    override fun bindData() {
        super.bindData()
        // The list replaces whatever the adapter held and moves the empty layout from its empty
        // state to its content.
        mViewModel?.provinceValue?.observe(this, Observer {
            stopLoadingDialog()
            layout_empty.showContent()
            mAdapter?.replaceList(it)
        })

        mViewModel?.errorValue?.observe(this, Observer {
            stopLoadingDialog()
            // A handled error appears in the empty layout, whose retry listener reloads. The image
            // depends on whether the message equals the fixed network-failure text. An unhandled
            // error only shows a toast.
            if (it.isHandle) {
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    layout_empty.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_empty.setErrorImage(R.mipmap.icon_no_data)
                }
                layout_empty.setErrorText(it.message)
                layout_empty.showError()
            } else {
                QToast.show(mContext, it.message)
            }
        })

        mViewModel?.saveRes?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                // The dialog is built only once, so a second successful save shows the same
                // instance with the same listener.
                if (mDialog == null) {
                    initRegisterSuccessDialog()
                }
                mDialog?.show()
            } else {
                QToast.show(mContext, it.message)
            }
        })
    }

    private fun loadData() {
        startLoadingDialog()
        mViewModel?.loadData()
    }

    private fun initView() {
        // The tip is formatted with 5, the same limit that the click handler enforces.
        tv_tip.text = ApiReplaceUtil.fromHtml(mContext!!.getString(R.string.text_select_often_province, 5))

        mAdapter = OftenProvinceAdapter(mContext!!)
        list_info.layoutManager = GridLayoutManager(mContext!!, 3)
        RecyclerViewUtil.addGirdItemDecoration(list_info, 3, R.dimen.layout_margin)
        list_info.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                // Tapping a selected item deselects it. An unselected item is added only while
                // fewer than five are selected. With five already chosen, a sixth tap shows the
                // toast and leaves the selection as it is.
                if (mAdapter!!.isSelect(p2)) {
                    mAdapter?.refreshSelect(p2)
                } else {
                    // at most five provinces can be selected
                    if (mAdapter!!.getSelectCount() < 5) {
                        mAdapter?.refreshSelect(p2)
                    } else {
                        QToast.show(mContext, R.string.toast_select_max_five)
                    }
                }
            }
        })

        // The empty state stays until the first province list arrives.
        layout_empty.showEmpty()
        layout_empty.setRetryListener(View.OnClickListener {
            loadData()
        })
        btn_select_ok.setOnClickListener {
            startLoadingDialog()
            // If there is no adapter, an empty string is saved.
            mViewModel?.save(mAdapter?.getSelect() ?: "")
        }
    }

    private fun initRegisterSuccessDialog() {
        mDialog = RegisterSuccessDialog(mContext!!)
        mDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // A missing stored id becomes an empty string, which is then used as both the push
                // alias and the chat user name.
                val alias: String = SharedUtil.getString("user_target_id") ?: ""
                setPushAlias(alias)
                loginToIm(alias, "123456")
                // Any other button id opens no screen, but the lines after this still close the
                // login screen and this activity.
                when (view.id) {
                    R.id.btn_bind_car -> BindCarActivity.openActivity(mContext!!, true)
                    R.id.btn_bind_driver -> BindDriverActivity.openActivity(mContext!!, 0, false, true)
                    com.vellario.chat.R.id.btn_finish -> MainActivity.openActivity(mContext!!, 0)
                }
                BaseApplication.mAppManager?.killActivity(LoginActivity::class.java)
                activity?.finish()
            }
        })
    }

    private fun setPushAlias(alias: String) {
        val tagAliasBean = TagAliasOperatorHelper.TagAliasBean()
        tagAliasBean.action = 2
        tagAliasBean.alias = alias
        tagAliasBean.aliasAction = true
        // The shared sequence is raised before each request, so every alias request carries a new
        // number.
        AppConstants.JPUSH_SEQUENCE = AppConstants.JPUSH_SEQUENCE + 1
        TagAliasOperatorHelper.getInstance().handleAction(mContext!!, AppConstants.JPUSH_SEQUENCE, tagAliasBean)
    }

    private fun loginToIm(userName: String?, password: String?) {
        when {
            // An existing chat session is kept and only its data reloaded, so no second login is
            // attempted.
            ChatHelper.getInstance().isLoggedIn -> {
                Timber.e("已登录~")
                ChatHelper.getInstance().loadChatData()
            }
            else -> ChatHelper.getInstance().loginToIM(userName ?: "", password ?: "")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing is dismissed here so it does not outlive the fragment.
        if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
        }
    }
}
