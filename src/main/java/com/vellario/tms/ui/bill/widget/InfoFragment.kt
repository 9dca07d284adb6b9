/*
 * Shows the summary fields of one bill as tag and value rows. newInstance serializes the
 * BillCollectVOBean into the arguments, and initViewAndData reads it back and hands it to
 * InfoVMImpl.initData. The resulting listValue output then replaces the adapter contents.
 */
package com.vellario.tms.ui.bill.widget

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.adapters.TagRightAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.BillCollectVOBean
import com.vellario.common.beans.TagValueBean
import com.vellario.tms.R
import com.vellario.tms.ui.bill.viewmodel.impl.InfoVMImpl

class InfoFragment : BaseFragment<InfoVMImpl>() {

    private var mAdapter: TagRightAdapter? = null

    /**
     * Nothing is fetched here, because all of the data comes from the arguments.
     */
    override fun beginLoad() {

    }

    companion object {
        fun newInstance(info: BillCollectVOBean): InfoFragment {
            return InfoFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("INFO", info)
                }
            }
        }
    }

    override fun initViewModel(): Class<InfoVMImpl> {
        return InfoVMImpl::class.java
    }

    override fun initViewAndData() {
        // The adapter is created before initData runs, so a list posted by the view model always
        // has an adapter to go into.
        initView()
        // The nullable cast yields null when no "INFO" argument was set, and that null is passed
        // on to initData.
        val bean = arguments?.getSerializable("INFO") as BillCollectVOBean?
        mViewModel?.initData(bean)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, object : Observer<List<TagValueBean>> {
            override fun onChanged(list: List<TagValueBean>) {
                mAdapter?.replaceList(list)
            }
        })
    }

    private fun initView() {
        mAdapter = TagRightAdapter(mContext!!)
        requireView().findViewById<RecyclerView>(R.id.list_content).apply {
            this.layoutManager = LinearLayoutManager(mContext)
        }
        requireView().findViewById<RecyclerView>(R.id.list_content).apply {
            this.adapter = mAdapter
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bill_info
    }

}
