/*
 * Lists the waybills that belong to one bill, whose id arrives through the fragment arguments.
 * newInstance stores the id under "ID", initViewAndData copies it into IncludeWaybillVMImpl, and
 * beginLoad then starts a refresh. Each load calls the view model without a paging flag. Results
 * come back on listValue to loadSuccess and failures on errorValue to loadError, while the driver
 * icon on a row starts a call.
 */
package com.vellario.tms.ui.bill.widget

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.beans.BillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.tms.R
import com.vellario.tms.adapters.BillIncludeWaybillAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.IncludeWaybillVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

class IncludeWaybillFragment : BasePullFragment<IncludeWaybillVMImpl, BillBean>(), CommonRecyclerAdapter.OnHolderClickListener<BillBean> {

    private var mAdapter: BillIncludeWaybillAdapter? = null

    companion object {
        /**
         * The "ID" key written here must match the one read in initViewAndData.
         */
        fun newInstance(id: String): IncludeWaybillFragment {
            return IncludeWaybillFragment().apply {
                arguments = Bundle().apply {
                    putString("ID", id)
                }
            }
        }
    }

    override fun initViewModel(): Class<IncludeWaybillVMImpl> {
        return IncludeWaybillVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // A missing argument becomes an empty id rather than null, so the view model always
        // receives a string.
        mViewModel?.id = arguments?.getString("ID") ?: ""
        initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        // isPush is ignored, so a pull-down refresh and a push load reach the view model in
        // exactly the same way.
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, object : Observer<PageBean<BillBean>> {
            override fun onChanged(bean: PageBean<BillBean>) {
                loadSuccess(bean)
            }
        })
        mViewModel?.errorValue?.observe(
            this,
            object : Observer<LoadResBean> {
                override fun onChanged(bean: LoadResBean) {
                    loadError(bean.message, bean.isHandle)
                }
            })
    }

    private fun initView() {
        mAdapter = BillIncludeWaybillAdapter(mContext!!)
        // Unlike the reconciled bill list, this pull view is set up with false as its first
        // argument.
        initPullView(false, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.setOnHolderClick(this)
    }

    override fun onHolderClick(view: View, t: BillBean, position: Int) {
        when (view.id) {
            // Uses the driver phone from the row, or the shared contact number when it is null.
            R.id.iv_call_driver -> callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
        }
    }

    override fun replaceList(list: List<BillBean>) {
        mAdapter?.replaceList(list)
    }

    /**
     * Leaves the adapter untouched, so a page delivered for appending does not change the rows
     * shown.
     */
    override fun addListAtEnd(list: List<BillBean>) {

    }

}
