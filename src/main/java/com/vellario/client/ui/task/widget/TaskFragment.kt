/*
 * Shows a pull-to-refresh list of tasks with two drop-down filters, status and release date, and
 * row actions to open, edit, cancel or delete a task. Picking a filter stores it in the view model
 * and triggers an auto refresh, which reaches loadData. Results come back through the LiveData
 * observers set up in bindData. Cancel and delete share one confirm dialog and show a loading
 * dialog, which the operateRes observer closes before it refreshes the list. initView and both
 * popup setups call requireView, so they need the fragment's view to exist.
 */
package com.vellario.client.ui.task.widget

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.client.R
import com.vellario.client.adapters.TaskAdapter
import com.vellario.client.ui.task.viewmodel.impl.TaskVMImpl
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.toast.QToast

/**
 * 任务
 */
class TaskFragment : BasePullFragment<TaskVMImpl, TaskBean>() {
    /**
     * Created on first use and shared by cancel and delete; each show call resets its title, text
     * and listener, so the action opened last decides what confirm does.
     */
    private var mTipDialog: TipDialog? = null
    private var mAdapter: TaskAdapter? = null
    /**
     * Both popups are built in initViewAndData; the click handlers rebuild one only if it is still
     * null.
     */
    private var mDatePop: DropDownPop? = null
    private var mStatusPop: DropDownPop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_client_task
    }

    override fun initViewModel(): Class<TaskVMImpl> {
        return TaskVMImpl::class.java
    }

    /**
     * Each popup setup also asks the view model for its options, which later arrive through the
     * listStatus and listReleaseDate observers.
     */
    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        initStatusPop()
        initReleaseDatePop()
    }

    /**
     * Refreshing on every resume reloads the list after returning from the add, edit or detail
     * screens, so changes made there appear.
     */
    override fun onResume() {
        super.onResume()
        mPullRefresh?.autoRefresh()
    }

    /**
     * The flag goes to the view model unchanged; nothing is returned here, and the page arrives
     * through the listValue observer.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.let {
            it.loadData(isPush)
        }
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.let {
            it.listStatus?.observe(this, object : Observer<List<KeyValueBean>> {
                override fun onChanged(t: List<KeyValueBean>) {
                    // The popup's items are replaced whole; if the popup is still null, the update
                    // is dropped.
                    mStatusPop?.replaceList(t)
                }
            })
        }

        mViewModel?.let {
            it.listReleaseDate?.observe(this, object : Observer<List<KeyValueBean>> {
                override fun onChanged(t: List<KeyValueBean>) {
                    mDatePop?.replaceList(t)
                }
            })
        }

        mViewModel?.let {
            it.listValue?.observe(this, object : Observer<PageBean<TaskBean>> {
                override fun onChanged(t: PageBean<TaskBean>) {
                    // Hands each page to the base class's loadSuccess.
                    loadSuccess(t)
                }
            })
        }

        mViewModel?.let {
            it.errorValue?.observe(this, object : Observer<LoadResBean> {
                override fun onChanged(t: LoadResBean) {
                    // Passes the message and isHandle flag to the base class's loadError.
                    loadError(t.message, t.isHandle)
                }
            })
        }

        mViewModel?.let {
            // Answers both cancel and delete: the toast and stopping the loading dialog happen on
            // every result, but the list reloads only when isHandle is true.
            it.operateRes?.observe(this, object : Observer<LoadResBean> {
                override fun onChanged(t: LoadResBean) {
                    QToast.show(mContext, t.message)
                    stopLoadingDialog()
                    if (t.isHandle) {
                        mPullRefresh?.autoRefresh()
                    }
                }
            })
        }
    }

    private fun initView() {
        requireView().findViewById<CustomToolbar>(R.id.toolbar)!!.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
            override fun onBtnClick(v: View) {
                if (v.id == R.id.iv_right) {
                    // A null id opens the add screen for a new task, while the edit button below
                    // passes the row's id.
                    AddTaskActivity.openActivity(mContext!!, null)
                }
            }
        })

        mAdapter = TaskAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext) as RecyclerView.LayoutManager, mAdapter)
        mAdapter?.setOnItemClickListener(object: AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // The position indexes the adapter's current mList, and a null id is sent as an
                // empty string.
                val taskBean = mAdapter!!.mList[position]
                TaskDetailActivity.openActivity(mContext!!, taskBean.id.orEmpty())
            }
        })
        mAdapter?.setOnHolderClick(object: CommonRecyclerAdapter.OnHolderClickListener<TaskBean> {
            override fun onHolderClick(v: View, bean: TaskBean, position: Int) {
                // Row buttons are told apart by view id; clicks on any other view in the row do
                // nothing.
                if (v.id == R.id.btn_cancel_task) {
                    showCancelDialog(bean)
                }else if (v.id == R.id.btn_delete_task) {
                    showDeleteDialog(bean)
                }else if (v.id == R.id.btn_edit_task) {
                    AddTaskActivity.openActivity(mContext!!, bean.id)
                }
            }
        })

        requireView().findViewById<AppCompatTextView>(R.id.tv_status)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mStatusPop == null) {
                    initStatusPop()
                }
                // Level 1 marks the filter as open; the popup's dismiss listener sets it back to
                // 0.
                requireView().findViewById<AppCompatImageView>(R.id.iv_status)!!.setImageLevel(1)
                // Both popups drop down under the same search bar layout.
                mStatusPop?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.layout_search))
            }
        })

        requireView().findViewById<AppCompatTextView>(R.id.tv_release_date)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mDatePop == null) {
                    initReleaseDatePop()
                }
                requireView().findViewById<AppCompatImageView>(R.id.iv_release_date)!!.setImageLevel(1)
                mDatePop?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.layout_search))
            }
        })
    }

    private fun initStatusPop() {
        mStatusPop = DropDownPop(mContext!!)
        mStatusPop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                // The label shows the chosen value, its key becomes the status filter, and the
                // refresh reloads the list with that filter.
                requireView().findViewById<AppCompatTextView>(R.id.tv_status)!!.text = bean.value
                mViewModel?.setStatus(bean.key)
                mPullRefresh?.autoRefresh()
            }
        })
        mStatusPop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                requireView().findViewById<AppCompatImageView>(R.id.iv_status)!!.setImageLevel(0)
            }
        })
        // The options are not set here; they arrive later through the listStatus observer in
        // bindData.
        mViewModel?.initStatus()
    }

    private fun initReleaseDatePop() {
        mDatePop = DropDownPop(mContext!!)
        mDatePop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_release_date)!!.text = bean.value
                // Unlike the status filter, which sends key, the date filter sends keyStr, and a
                // null becomes an empty string.
                mViewModel?.setDate(bean.keyStr.orEmpty())
                mPullRefresh?.autoRefresh()
            }
        })
        mDatePop?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                requireView().findViewById<AppCompatImageView>(R.id.iv_release_date)!!.setImageLevel(0)
            }
        })
        mViewModel?.initReleaseDate()
    }

    /**
     * Only btn_confirm starts a request; other dialog buttons fall through with no action in this
     * listener.
     */
    private fun showCancelDialog(bean: TaskBean) {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_task)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(v: View) {
                if (v.id == R.id.btn_confirm) {
                    // The loading dialog opened here is closed only by the operateRes observer.
                    startLoadingDialog()
                    mViewModel?.cancelTask(bean.id.orEmpty())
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
            override fun onBtnClick(v: View) {
                if (v.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    mViewModel?.deleteTask(bean.id.orEmpty())
                }
            }
        })
        mTipDialog?.show()
    }

    /**
     * Passes the rows straight to the adapter, replacing whatever it held.
     */
    override fun replaceList(list: List<TaskBean>) {
        mAdapter?.replaceList(list)
    }

    /**
     * Appends the rows after the adapter's current ones.
     */
    override fun addListAtEnd(list: List<TaskBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun beginLoad() {
    }
}
