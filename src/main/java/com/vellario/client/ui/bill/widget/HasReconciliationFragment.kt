/*
 * Shows a pull-to-refresh list of reconciled bills with a total amount and a bill count. bindData
 * observes the view model's total, page results and errors, and page results go through
 * loadSuccess into the adapter via replaceList or addListAtEnd. The fragment is itself the
 * adapter's click listener, and onHolderClick dials a number that depends on which view in a row
 * was tapped.
 */
package com.vellario.client.ui.bill.widget

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.client.R
import com.vellario.client.adapters.BillHasReconciliationAdapter
import com.vellario.client.ui.bill.viewmodel.impl.HasReconciliationVMImpl
import com.vellario.common.beans.BillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 描述：已对账
 */
class HasReconciliationFragment : BasePullFragment<HasReconciliationVMImpl, BillBean>(),
        CommonRecyclerAdapter.OnHolderClickListener<BillBean> {

    /**
     * Created once in initView and reused for every page of results.
     */
    private var mAdapter: BillHasReconciliationAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_client_bill_has_reconciliation
    }

    override fun initViewModel(): Class<HasReconciliationVMImpl> {
        return HasReconciliationVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()

    }

    /**
     * Only a refresh starts here, because this screen has no filter options to load.
     */
    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // The text_bill_total string takes the total price and the row count, in that order.
        mViewModel?.totalValue?.observe(this, Observer { bean ->
            requireView().findViewById<AppCompatTextView>(R.id.tv_total).text =
                    getString(R.string.text_bill_total, bean.totalPrices,bean.totalRow)
        })
        mViewModel?.listValue?.observe(this, Observer { bean ->
            loadSuccess(bean)
        })
        mViewModel?.errorValue?.observe(this, Observer { bean ->
            loadError(bean.message, bean.isHandle)
        })
    }

    private fun initView() {
        // Zero amount and zero rows are shown until the first total arrives.
        requireView().findViewById<AppCompatTextView>(R.id.tv_total).text =
                getString(R.string.text_bill_total, 0.0,0)
        mAdapter = BillHasReconciliationAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext),mAdapter!!)
        // Registered after initPullView, so taps on a row's views reach onHolderClick below.
        mAdapter?.setOnHolderClick(this)
    }


    override fun replaceList(list: List<BillBean>) {
        mAdapter?.replaceList(list as MutableList<BillBean>)
    }

    override fun addListAtEnd(list: List<BillBean>) {
        mAdapter?.addListAtEnd(list as MutableList<BillBean>)
    }

    override fun onHolderClick(view: View, t: BillBean, position: Int) {
        // Taps on views other than the two handled ids do nothing.
        when (view.id) {
            R.id.iv_call_driver -> {
                // Falls back to the shared contact number when the bill has no driver phone.
                callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            }
            R.id.btn_consultative -> {
                // The consultation button always dials the shared contact number.
                callTel(AppConstants.CONTACT_TEL)
            }
        }
    }

}
