/*
 * Shows one task's details by reading the task id from the "ID" extra, setting up three lists and
 * asking TaskDetailVMImpl to load. The screen then renders whatever that view model publishes.
 * layout_detail moves between three states: loading before each request, content when detailValue
 * arrives, and error when a handled error arrives. The error view's retry button reloads, while
 * unhandled errors are only shown as a toast. openActivity is the entry point that puts the id
 * into the intent.
 */
package com.vellario.dispatch.ui.task.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.adapters.TagRightAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.TaskIncludeOrderBean
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.TaskOrderAdapter
import com.vellario.dispatch.ui.order.widget.DetailActivity
import com.vellario.dispatch.ui.task.viewmodel.impl.TaskDetailVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.activity_dispatch_task_detail.*

class TaskDetailActivity : BaseActivity<TaskDetailVMImpl>() {

    // Adapters are created in initView; observers reach them through ?. so an update arriving
    // before creation is ignored.
    private var mProgressAdapter: TagRightAdapter? = null
    private var mBaseInfoAdapter: TagRightAdapter? = null
    private var mIncludeOrderAdapter: TaskOrderAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dispatch_task_detail
    }

    override fun initViewModel(): Class<TaskDetailVMImpl> {
        return TaskDetailVMImpl::class.java
    }

    override fun initViewAndData() {
        // The id must be set before loadData, because loadData passes no arguments to the view
        // model. The extra can be null if the screen is opened without going through openActivity.
        mViewModel?.id = intent.getStringExtra("ID")
        initView()
        loadData()
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.detailValue?.observe(this, Observer {
            layout_detail.showContent()

            // The progress label appears only for a percentage above zero; zero or a negative
            // value hides it.
            if (it.finishPercentage > 0) {
                tv_progress.visibility = View.VISIBLE
                tv_progress.text = it.finishPercentageValue
            } else {
                tv_progress.visibility = View.GONE
            }

            tv_status.text = it.statusName

        })

        mViewModel?.progressInfo?.observe(this, Observer {
            mProgressAdapter?.replaceList(it)
        })

        mViewModel?.baseInfo?.observe(this, Observer {
            mBaseInfoAdapter?.replaceList(it)
        })

        // An empty list hides the whole order card. For example, three orders fill the adapter and
        // format text_include_order with 3.
        mViewModel?.listOrder?.observe(this, Observer {
            if (it.isNotEmpty()) {
                cv_include_order.visibility = View.VISIBLE

                mIncludeOrderAdapter?.replaceList(it)
                tv_include_order.text = getString(R.string.text_include_order, it.size)
            } else {
                cv_include_order.visibility = View.GONE
            }
        })

        mViewModel?.errorValue?.observe(this, Observer {
            if (it.isHandle) {
                // The no-network image is chosen only when the message matches this exact text;
                // any other message gets the no-data image.
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    layout_detail.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_detail.setErrorImage(R.mipmap.icon_no_data)
                }

                layout_detail.setErrorText(it.message)
                layout_detail.showError()
            } else {
                QToast.show(this, it.message)
            }
        })
    }

    companion object {
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, TaskDetailActivity::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }

    // Shared by the first load and the retry button, so each attempt first switches the layout to
    // its loading state.
    private fun loadData() {
        layout_detail.showLoading()
        mViewModel?.loadData()
    }

    private fun initView() {
        // 进度信息
        mProgressAdapter = TagRightAdapter(this)
        list_progress.layoutManager = LinearLayoutManager(this)
        list_progress.adapter = mProgressAdapter

        // 基本信息
        mBaseInfoAdapter = TagRightAdapter(this)
        list_base_info.layoutManager = LinearLayoutManager(this)
        list_base_info.adapter = mBaseInfoAdapter

        // 包含的订单
        mIncludeOrderAdapter = TaskOrderAdapter(this)
        list_include_order.layoutManager = LinearLayoutManager(this)
        list_include_order.adapter = mIncludeOrderAdapter
        mIncludeOrderAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<TaskIncludeOrderBean> {
            override fun onHolderClick(view: View, t: TaskIncludeOrderBean, position: Int) {
                // Clicks on other views in the row do nothing; an order with a null id opens the
                // order detail with an empty string.
                if (view.id == R.id.tv_order_number) {
                    DetailActivity.openActivity(this@TaskDetailActivity, t.id ?: "")
                }
            }
        })

        layout_detail.setRetryListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                loadData()
            }
        })
    }

}
