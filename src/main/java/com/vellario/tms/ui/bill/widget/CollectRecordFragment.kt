/*
 * Shows a pull-to-refresh list of one bill's collection records, loaded by CollectRecordVMImpl for
 * the bill id passed in the fragment arguments. newInstance stores the id under the ID key.
 * initViewAndData copies it into the view model before building the views, and beginLoad starts an
 * automatic refresh whose listener calls loadData. Results and errors come back through the view
 * model's LiveData. A non-empty list replaces the adapter contents, while an empty list or a
 * handled error switches the empty layout to an image and a message.
 */
package com.vellario.tms.ui.bill.widget

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.base.BaseFragment
import com.vellario.tms.R
import com.vellario.tms.adapters.BillCollectRecordAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.CollectRecordVMImpl
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_bill_collect_record.*

class CollectRecordFragment : BaseFragment<CollectRecordVMImpl>()
{
    companion object
    {
        fun newInstance(id: String): CollectRecordFragment
        {
            val fragment: CollectRecordFragment = CollectRecordFragment()
            val bundle = Bundle()
            bundle.putString("ID", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mAdapter: BillCollectRecordAdapter? = null


    override fun initViewModel(): Class<CollectRecordVMImpl>
    {
        return CollectRecordVMImpl::class.java
    }

    override fun initViewAndData()
    {
        // A missing argument leaves the id as an empty string rather than null.
        mViewModel?.id = arguments?.getString("ID") ?: ""
        initView()
    }

    override fun beginLoad()
    {
        // Loading starts only through the refresh layout, so the spinner and the request begin
        // together.
        pull_refresh.autoRefresh()
    }

    override fun bindData()
    {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer {
            // The refresh indicator is stopped for every result, including an empty one.
            pull_refresh.finishRefresh()
            // An empty list is sent through loadError as a handled case, so it shows the no-data
            // empty view rather than a toast.
            if ( it.isEmpty() ){
                loadError(getString(R.string.tip_no_data), true)
                return@Observer
            }
            layout_empty.showContent()

            mAdapter?.replaceList(it)
        })

        mViewModel?.errorValue?.observe(this, Observer { loadError(it.message, it.isHandle) })
    }

    private fun initView()
    {
        pull_refresh.setOnRefreshListener(object :  OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout)
            {
                mViewModel?.loadData()
            }
        })

        mAdapter = BillCollectRecordAdapter(mContext!!)

        list_content.layoutManager = LinearLayoutManager(mContext)
        list_content.adapter = mAdapter
        layout_empty.showContent()
    }

    /**
     * 加载出错
     */
    fun loadError(message: String, isHandle: Boolean)
    {
        // Nothing is done unless isInFragment reports true, which guards every view update below.
        if (!isInFragment()) return
        if (isHandle)
        {
            pull_refresh.finishRefresh()

            // Only this exact message text selects the icon_no_net image. Every other message uses
            // icon_no_data.
            if (StringUtil.isEquals(message, "网络请求失败"))
            {
                layout_empty.setEmptyImage(R.mipmap.icon_no_net)
            }
            else
            {
                layout_empty.setEmptyImage(R.mipmap.icon_no_data)
            }
            layout_empty.setEmptyText(message)
            layout_empty.showEmpty()
        }
        else
        {
            // Unhandled errors stop the refresh indicator and toast, and leave the empty view as it
            // is.
            pull_refresh.finishRefresh()
            QToast.show(mContext, message)
        }
    }

    override fun getLayoutId(): Int
    {
        return R.layout.fragment_bill_collect_record
    }
}
