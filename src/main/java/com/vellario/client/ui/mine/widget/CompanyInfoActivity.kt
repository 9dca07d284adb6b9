/*
 * Shows three read-only lists of company details: base info, invoice info and cooperation info.
 * Each list has its own TagRightAdapter. A pull-to-refresh asks the view model to load data, and
 * the view model's LiveData fields push each section back to its adapter. Its errorValue either
 * turns the page into an empty state or shows a toast. The refresh is started automatically once
 * the views are wired, so the page loads on open without user action.
 */
package com.vellario.client.ui.mine.widget

import android.content.Context
import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.client.R
import com.vellario.client.ui.mine.viewmodel.impl.CompanyInfoVMImpl
import com.vellario.common.adapters.TagRightAdapter
import com.vellario.common.base.BaseActivity
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import kotlinx.android.synthetic.main.activity_client_company_info.*

class CompanyInfoActivity : BaseActivity<CompanyInfoVMImpl>() {

    private var mBaseAdapter: TagRightAdapter? = null
    private var mInvoiceAdapter: TagRightAdapter? = null
    private var mCooperationAdapter: TagRightAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_client_company_info
    }

    override fun initViewModel(): Class<CompanyInfoVMImpl>? {
        return CompanyInfoVMImpl::class.java
    }

    // The refresh listener must be set before autoRefresh, because autoRefresh fires onRefresh and
    // that is the only path here that calls loadData.
    override fun initViewAndData() {
        mBaseAdapter = TagRightAdapter(this)
        list_base_info.layoutManager = LinearLayoutManager(this)
        list_base_info.adapter = mBaseAdapter

        mInvoiceAdapter = TagRightAdapter(this)
        list_invoice_info.layoutManager = LinearLayoutManager(this)
        list_invoice_info.adapter = mInvoiceAdapter

        mCooperationAdapter = TagRightAdapter(this)
        list_cooperation_info.layoutManager = LinearLayoutManager(this)
        list_cooperation_info.adapter = mCooperationAdapter

        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.loadData()
            }
        })
        pull_refresh.autoRefresh()
        layout_empty.showContent()
    }

    override fun bindData() {
        super.bindData()
        // Only the base-info result stops the refresh spinner and leaves the empty state. The
        // invoice and cooperation observers just swap their rows, so a load that returns only
        // those two would leave the spinner running.
        mViewModel?.baseInfo?.observe(this, Observer { datas ->
            pull_refresh.finishRefresh()
            layout_empty.showContent()
            mBaseAdapter?.replaceList(datas)
        })

        mViewModel?.invoiceInfo?.observe(this, Observer { datas ->
            mInvoiceAdapter?.replaceList(datas)
        })

        mViewModel?.cooperationInfo?.observe(this, Observer { datas ->
            mCooperationAdapter?.replaceList(datas)
        })

        // The isHandle flag chooses how a failure shows. When it is set, the refresh stops and the
        // message is shown as the empty-state text. When it is not, only the loading dialog is
        // closed and the message goes to a toast.
        mViewModel?.errorValue?.observe(this, Observer { data ->
            if (data.isHandle) {
                pull_refresh.finishRefresh()
                layout_empty.setEmptyText(data.message)
                layout_empty.showEmpty()
            } else {
                stopLoadingDialog()
                QToast.show(this, data.message)
            }
        })
    }

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, CompanyInfoActivity::class.java))
        }
    }

}
