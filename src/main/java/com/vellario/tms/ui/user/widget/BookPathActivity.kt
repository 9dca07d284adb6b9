/*
 * Lets the user pick one to five provinces from a three-column grid and save them. initViewAndData
 * sets isFromRegister, wires the views in initView and then calls autoRefresh, which runs the
 * refresh listener and so loadData. Results come back through the view model's provinceValue,
 * errorValue and saveRes LiveData, observed in bindData. The confirm button passes the adapter's
 * getSelect result to save, and a handled saveRes closes the screen.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.adapters.OftenProvinceAdapter
import com.vellario.tms.ui.user.viewmodel.impl.BookPathVMImpl
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.ApiReplaceUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout

class BookPathActivity : BaseActivity<BookPathVMImpl>() {

    private var mAdapter: OftenProvinceAdapter? = null

    override fun initViewModel(): Class<BookPathVMImpl> {
        return BookPathVMImpl::class.java
    }

    override fun initViewAndData() {
        // Set before autoRefresh, so the view model already holds false when the first loadData
        // runs.
        mViewModel?.isFromRegister = false
        initView()
        // Depends on initView having registered the refresh listener one line earlier; otherwise
        // the first load never starts.
        findViewById<PullRefreshLayout>(R.id.pull_refresh).autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        // Each successful load replaces the whole grid list, so earlier items are dropped, and it
        // brings back the content view if an error had swapped it out.
        mViewModel?.provinceValue?.observe(this, Observer {
            findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
            findViewById<EmptyLayout>(R.id.layout_empty).showContent()
            mAdapter?.replaceList(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            findViewById<PullRefreshLayout>(R.id.pull_refresh).finishRefresh()
            // A handled error replaces the content with the empty layout; an unhandled one only
            // shows a toast and leaves the current grid as it is.
            if (it.isHandle) {
                // An exact string match picks the no-network image; any other message gets the
                // no-data image.
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    findViewById<EmptyLayout>(R.id.layout_empty).setErrorImage(R.mipmap.icon_no_net)
                } else {
                    findViewById<EmptyLayout>(R.id.layout_empty)
                        .setErrorImage(R.mipmap.icon_no_data)
                }
                findViewById<EmptyLayout>(R.id.layout_empty).setEmptyText(it.message)
                findViewById<EmptyLayout>(R.id.layout_empty).showEmpty()
            } else {
                QToast.show(this, it.message)
            }
        })
        mViewModel?.saveRes?.observe(this, Observer {
            // Closes the dialog opened in the confirm click handler, on both success and failure.
            stopLoadingDialog()
            if (it.isHandle) {
                QToast.show(this, R.string.toast_operation_success)
                finish()
            } else {
                QToast.show(this, it.message)
            }
        })
    }

    private fun initView() {
        findViewById<PullRefreshLayout>(R.id.pull_refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.loadData()
            }
        })
        // The 5 filled into the tip text matches the limit enforced in the click handler below.
        findViewById<AppCompatTextView>(R.id.tv_tip).text =
            ApiReplaceUtil.fromHtml(getString(R.string.text_select_often_province, 5))
        mAdapter = OftenProvinceAdapter(this)
        findViewById<RecyclerView>(R.id.list_info).layoutManager = GridLayoutManager(this, 3)
        // The column count 3 must match the GridLayoutManager span count set just above.
        RecyclerViewUtil.addGirdItemDecoration(
            findViewById<RecyclerView>(R.id.list_info),
            3, R.dimen.layout_margin
        )
        findViewById<RecyclerView>(R.id.list_info).adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // A tap on an already-selected item always goes to refreshSelect, even at the
                // limit; an unselected item is passed on only while fewer than five are selected.
                // With five selected, tapping a sixth shows the toast and changes nothing.
                if (mAdapter!!.isSelect(position)) {
                    mAdapter?.refreshSelect(position)
                } else {
                    if (mAdapter!!.getSelectCount() < 5) {
                        mAdapter?.refreshSelect(position)
                    } else {
                        QToast.show(this@BookPathActivity, R.string.toast_select_max_five)
                    }
                }
            }
        })
        findViewById<EmptyLayout>(R.id.layout_empty).showContent()
        findViewById<AppCompatTextView>(R.id.btn_select_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (check()) {
                    startLoadingDialog()
                    // If the adapter is null, an empty string is saved; check() normally blocks
                    // that case first.
                    mViewModel?.save(mAdapter?.getSelect() ?: "")
                }
            }
        })
    }

    private fun check(): Boolean {
        // A null adapter counts as zero selected, so the check fails and shows the toast.
        if ((mAdapter?.getSelectCount() ?: 0) < 1) {
            QToast.show(this, "请先选择省份")
            return false
        }
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_path
    }

    companion object {
        fun openActivity(context: Context) {
            // Starts the screen with no extras; everything it shows comes from loadData.
            val intent = Intent(context, BookPathActivity::class.java)
            context.startActivity(intent)
        }
    }
}
