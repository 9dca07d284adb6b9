/*
 * Shows the detail screen for one task. openActivity passes the task id in the intent, and
 * initViewAndData hands that id to the view model, sets up three lists and starts a load. Results
 * come back through the view model's observable values, which bindData maps onto the progress
 * label, the status, the progress and base-info lists and the included-order card. A handled error
 * switches layout_detail to an error state whose retry button repeats the load, while any other
 * error only shows a toast.
 */
package com.vellario.client.ui.task.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.client.R
import com.vellario.client.adapters.TaskOrderAdapter
import com.vellario.client.ui.task.viewmodel.impl.TaskDetailVMImpl
import com.vellario.common.adapters.TagRightAdapter
import com.vellario.common.base.BaseActivity
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.activity_client_task_detail.*

class TaskDetailActivity : BaseActivity<TaskDetailVMImpl>() {

    private var mProgressAdapter: TagRightAdapter? = null
    private var mBaseInfoAdapter: TagRightAdapter? = null
    private var mIncludeOrderAdapter: TaskOrderAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_client_task_detail
    }

    override fun initViewModel(): Class<TaskDetailVMImpl> {
        return TaskDetailVMImpl::class.java
    }

    override fun initViewAndData() {
        // The id is read under the same "ID" key that openActivity writes, and it is set before
        // loadData runs so the view model already has it when loading starts. If the activity was
        // started without that extra, null is passed.
        mViewModel?.setId(intent.getStringExtra("ID"))
        initView()
        loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.detailValue?.observe(this, Observer {
            // Each detail update also clears the loading or error state by showing the content.
            layout_detail.showContent()
            //进度
            if (it.finishPercentage > 0) {
                // Only a positive percentage is shown: 0 hides the label, while 35 shows the
                // finishPercentageValue text.
                tv_progress.visibility = View.VISIBLE
                tv_progress.text = it.finishPercentageValue
            } else {
                tv_progress.visibility = View.GONE
            }
            //状态
            tv_status.text = it.statusName
        })
        //进度信息
        mViewModel?.progressInfo?.observe(this, Observer {
            // The adapters are null-checked, so an update that arrives before initView has created
            // them is dropped.
            mProgressAdapter?.replaceList(it)
        })
        //基本信息
        mViewModel?.baseInfo?.observe(this, Observer {
            mBaseInfoAdapter?.replaceList(it)
        })
        //包含订单
        mViewModel?.listOrder?.observe(this, Observer {
            // With three orders the card is shown and the header formats text_include_order with
            // 3. With none the card is hidden, and the adapter keeps its previous rows.
            if (it.isNotEmpty()) {
                cv_include_order.visibility = View.VISIBLE
                mIncludeOrderAdapter?.replaceList(it)
                tv_include_order.text = getString(R.string.text_include_order, it.size)
            } else {
                cv_include_order.visibility = View.GONE
            }
        })
        mViewModel?.errorValue?.observe(this, Observer {
            // A handled error replaces the page with an error state, using the no-network image
            // only when the message equals that fixed string. Any other error just shows a toast
            // and leaves the current page as it is.
            if (it.isHandle) {
                if (StringUtil.isEquals(it.message, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")) {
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

    private fun loadData() {
        layout_detail.showLoading()
        mViewModel?.loadData()
    }

    private fun initView() {
        mProgressAdapter = TagRightAdapter(this)
        list_progress.layoutManager = LinearLayoutManager(this)
        list_progress.adapter = mProgressAdapter
        mBaseInfoAdapter = TagRightAdapter(this)
        list_base_info.layoutManager = LinearLayoutManager(this)
        list_base_info.adapter = mBaseInfoAdapter
        mIncludeOrderAdapter = TaskOrderAdapter(this)
        list_include_order.layoutManager = LinearLayoutManager(this)
        list_include_order.adapter = mIncludeOrderAdapter
        // Retry runs loadData again, which puts the page back into its loading state before asking
        // the view model to load.
        layout_detail.setRetryListener(View.OnClickListener {
            loadData()
        })
    }

    companion object {
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, TaskDetailActivity::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }
}
