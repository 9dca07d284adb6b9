/*
 * Shows estimated-freight bills as a pull-to-refresh list under a header that reports the total
 * price and row count, all fed by a BillListVMImpl whose type is set to 1. Setup runs first: the
 * base class is initialised, the type is written to the view model, and then the header and
 * adapter are built. bindData observes the view model's total, list, error and refresh-filter
 * values; list and error values go to the base class's loadSuccess and loadError. Tapping the call
 * icon on a row dials that row's driver.
 */
package com.vellario.tms.ui.bill.widget

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.BillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.tms.R
import com.vellario.tms.adapters.BillEstimateFreightAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.BillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 账单 - 预估运费列表
 */
class EstimateFreightFragment : BasePullFragment<BillListVMImpl, BillBean>(), CommonRecyclerAdapter.OnHolderClickListener<BillBean> {

    private var mAdapter: BillEstimateFreightAdapter? = null

    override fun initViewModel(): Class<BillListVMImpl> {
        return BillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // The type is written before initView and before any load starts, so every later loadData
        // call made through this view model runs with type 1.
        mViewModel?.type = 1
        initView()
    }

    override fun beginLoad() {
        // The first load goes through the pull view's autoRefresh rather than calling loadData
        // directly.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.apply {
            totalValue?.observe(this@EstimateFreightFragment, Observer {
                // Each totalValue emission rewrites the header from text_bill_total, filled with
                // the total price and then the row count.
                requireView().findViewById<AppCompatTextView>(R.id.tv_total).apply {
                    text = getString(R.string.text_bill_total, it.totalPrices, it.totalRow)
                }
            })

            listValue?.observe(this@EstimateFreightFragment, Observer {
                loadSuccess(it)
            })

            errorValue?.observe(this@EstimateFreightFragment, Observer {
                loadError(it.message, it.isHandle)
            })

            refreshFilter?.observe(this@EstimateFreightFragment, Observer {
                // Any refreshFilter emission restarts the list through the same autoRefresh path
                // used on first load.
                mPullRefresh?.autoRefresh()
            })
        }
    }

    private fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_total_name).setText(R.string.tag_estimate_freight)
        requireView().findViewById<AppCompatTextView>(R.id.tv_total).apply {
            // Until totalValue first emits, the header shows a placeholder total of 0.0 for 0
            // rows.
            text = getString(R.string.text_bill_total, 0.0, 0)
        }

        // mContext!! throws if the fragment has no context at this point; initPullView on the next
        // line needs the non-null adapter built here.
        mAdapter = BillEstimateFreightAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter!!)
        mAdapter?.setOnHolderClick(this)
    }

    override fun onHolderClick(view: View, t: BillBean, position: Int) {
        // Only clicks on iv_call_driver are handled; taps anywhere else on the row do nothing.
        if (view.id == R.id.iv_call_driver) {
            // If the row has no driver phone, AppConstants.CONTACT_TEL is dialled instead.
            callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
        }
    }

    override fun replaceList(list: List<BillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<BillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bill_list
    }
}
