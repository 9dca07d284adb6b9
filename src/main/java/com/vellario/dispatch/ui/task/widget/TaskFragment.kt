/*
 * Shows a pull-to-refresh list of tasks from TaskVMImpl, with a client filter dropdown and per-row
 * actions. Loading goes through the view model, whose LiveData results feed loadSuccess or
 * loadError, while the replaceList and addListAtEnd overrides hand pages to TaskAdapter. The
 * client list is fetched only on the first tap of the client label, then kept in the popup for
 * later taps. Choosing a client stores its key as the view model's clientId and refreshes the
 * list. Cancel, finish and delete share one TipDialog, call the view model, and refresh the list
 * when operateRes reports isHandle.
 */
package com.vellario.dispatch.ui.task.widget

import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.TaskAdapter
import com.vellario.dispatch.ui.task.viewmodel.impl.TaskVMImpl
import com.vellario.dispatch.ui.workbench.widget.InputOrderActivity
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast

class TaskFragment : BasePullFragment<TaskVMImpl, TaskBean>() {

    /**
     * Created in initClientPop, but it gets items only when listClient emits.
     */
    private var mClientPop: DropDownPop? = null
    /**
     * One dialog serves all three confirm prompts. Each show call resets its title, text and click
     * listener, so confirm runs the action that was set up last.
     */
    private var mTipDialog: TipDialog? = null

    private var mAdapter: TaskAdapter? = null

    /**
     * Set once the client list has arrived, so later taps reopen the popup without calling
     * loadClient again.
     */
    private var isLoadClient: Boolean = false

    /**
     * Left empty because the list is refreshed by the autoRefresh call in onResume.
     */
    override fun beginLoad() {
    }

    /**
     * isPush is passed on unchanged, and the view model decides what it means.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()

        // Ends the spinner started in initSearch, fills the popup, marks clients as loaded and
        // opens the popup below the search bar. This way the first tap on the label shows the list
        // as soon as the data arrives.
        mViewModel?.listClient?.observe(this, Observer {
            stopLoadingDialog()
            mClientPop?.replaceList(it)
            isLoadClient = true
            requireView().findViewById<AppCompatImageView>(R.id.iv_client).setImageLevel(1)
            mClientPop?.showAsDropDown(requireView().findViewById(R.id.layout_search))
        })

        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })

        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })

        // The message is always shown. The list refreshes only when isHandle is set, so a cancel,
        // finish or delete that worked shows up in the rows.
        mViewModel?.operateRes?.observe(this, Observer {
            QToast.show(mContext, it.message)
            stopLoadingDialog()
            if (it.isHandle) {
                mPullRefresh?.autoRefresh()
            }
        })

        mViewModel?.toastValue?.observe(this, Observer {
            QToast.show(mContext, it)
            stopLoadingDialog()
        })
    }

    /**
     * initSearch's click handler reads mClientPop only when the label is clicked, so the popup can
     * still be created afterwards in initClientPop.
     */
    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        initSearch()
        initClientPop()
    }

    override fun onResume() {
        super.onResume()
        // Runs every time the fragment comes back to the foreground, for example after the entry
        // or detail screen closes, so edits made there show in the list.
        mPullRefresh?.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_task
    }

    /**
     * Closes the popup and the dialog when the fragment stops, so neither stays open over a hidden
     * screen.
     */
    override fun onStop() {
        super.onStop()
        mClientPop?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }

        mTipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun initView() {
        requireView().findViewById<CustomToolbar>(R.id.toolbar).setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the right-hand toolbar button does anything. A logged-in user opens task
                // entry, and anyone else is routed to the login screen with USER_CLASSIFY set to
                // 2.
                if (view.id == R.id.iv_right) {
                    if (BaseApplication.isLogin()) {
                        InputTaskActivity.openActivity(mContext!!)
                    } else {
                        ARouter.getInstance().build("/app/LoginActivity")
                            .withInt("USER_CLASSIFY", 2)
                            .navigation()
                    }
                }
            }
        })

        mAdapter = TaskAdapter(mContext!!)
        mAdapter!!.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the adapter's list directly, and a task with no id is opened
                // with an empty string.
                val bean = mAdapter!!.mList[position]
                TaskDetailActivity.openActivity(mContext!!, bean.id ?: "")
            }
        })
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<TaskBean> {
            override fun onHolderClick(view: View, t: TaskBean, position: Int) {
                // The row's button is picked by view id. Edit reopens InputTaskActivity with the
                // task id, and to-order passes the whole bean to InputOrderActivity.
                when (view.id) {
                    R.id.btn_cancel -> {
                        showCancelDialog(t)
                    }
                    R.id.btn_finish -> {
                        showFinishDialog(t)
                    }
                    R.id.btn_edit -> {
                        InputTaskActivity.openActivity(mContext!!, t.id ?: "")
                    }
                    R.id.btn_to_order -> {
                        InputOrderActivity.openActivity(mContext!!, t)
                    }
                    R.id.btn_delete -> {
                        showDeleteDialog(t)
                    }
                }
            }
        })

        // Hands the adapter and a vertical layout manager to the base class's pull-to-refresh
        // list.
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
    }

    private fun initSearch() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_client).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Image level 1 shows the open state of the arrow, and the popup's dismiss
                // listener sets it back to 0.
                if (isLoadClient) {
                    requireView().findViewById<AppCompatImageView>(R.id.iv_client).setImageLevel(1)
                    mClientPop?.showAsDropDown(requireView().findViewById(R.id.layout_search))
                } else {
                    startLoadingDialog()
                    mViewModel?.loadClient()
                }
            }
        })
    }

    private fun initClientPop() {
        mClientPop = DropDownPop(mContext!!)
        mClientPop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                // The label shows the chosen value, and a null keyStr becomes an empty clientId
                // before the refresh reloads the list with the filter.
                requireView().findViewById<AppCompatTextView>(R.id.tv_client).text = bean.value
                mViewModel?.clientId = bean.keyStr ?: ""
                mPullRefresh?.autoRefresh()
            }
        })
        mClientPop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                // Runs on every dismiss, including after a selection, so the arrow always returns
                // to level 0.
                requireView().findViewById<AppCompatImageView>(R.id.iv_client).setImageLevel(0)
            }

        })
    }

    private fun showCancelDialog(bean: TaskBean) {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_task)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only confirm starts the spinner and the call. The operateRes or toastValue
                // observer stops the spinner later.
                if (view.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    mViewModel?.cancelTask(bean.id?:"")
                }
            }
        })
        mTipDialog?.show()
    }

    private fun showFinishDialog(bean: TaskBean) {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTipRes(R.string.tip_finish_task)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    mViewModel?.finishTask(bean.id?:"")
                }
            }
        })
        mTipDialog?.show()
    }

    private fun showDeleteDialog(bean: TaskBean) {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTipRes(R.string.tip_delete_task)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    mViewModel?.deleteTask(bean.id?:"")
                }
            }
        })
        mTipDialog?.show()
    }

    /**
     * Swaps the adapter's rows for a fresh first page.
     */
    override fun replaceList(list: List<TaskBean>) {
        mAdapter?.replaceList(list)
    }

    /**
     * Adds a further page below the rows already shown.
     */
    override fun addListAtEnd(list: List<TaskBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun initViewModel(): Class<TaskVMImpl> {
        return TaskVMImpl::class.java
    }
}
