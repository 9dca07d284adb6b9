/*
 * Lists received payments (BillCollectVOBean) in a pull-to-refresh view, with a money total and a
 * dropdown filter. beginLoad only asks HasCollectVMImpl to build the filter options; these arrive
 * through filterValue into the DropDownPop. Picking an option writes its key into the view model's
 * date and refreshes the list. Every onResume also calls autoRefresh, so the list reloads whenever
 * the fragment comes back to the foreground. Tapping a row opens DetailActivity for that record.
 * The popup's filter icon shows level 1 while the popup is open and level 0 after it is dismissed,
 * and onStop closes any popup still showing.
 */
package com.vellario.tms.ui.bill.widget

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.BillCollectVOBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.tms.R
import com.vellario.tms.adapters.BillHasCollectAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.HasCollectVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 账单 - 已收款列表
 */
class HasCollectFragment : BasePullFragment<HasCollectVMImpl, BillCollectVOBean>() {

    private var mAdapter: BillHasCollectAdapter? = null
    /**
     * This is created in initViewAndData, but the filter click handler still checks it for null
     * and rebuilds it if needed.
     */
    private var mFilterPop: DropDownPop? = null

    override fun initViewModel(): Class<HasCollectVMImpl> {
        return HasCollectVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        initView()
        initFilterPop()
    }

    override fun beginLoad() {
        // No list load starts here; the list is first loaded by the autoRefresh in onResume.
        mViewModel?.initFilter()
    }

    override fun onResume() {
        super.onResume()
        // This reloads the list on every resume, for example after returning from DetailActivity,
        // not only on first display.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.apply {
            totalValue?.observe(this@HasCollectFragment, Observer {
                requireView().findViewById<AppCompatTextView>(R.id.tv_money).apply {
                    // Only the total price is shown here, formatted through money_str.
                    text = getString(R.string.money_str, it.totalPrices)
                }
            })

            listValue?.observe(this@HasCollectFragment, Observer {
                loadSuccess(it)
            })

            errorValue?.observe(this@HasCollectFragment, Observer {
                loadError(it.message, it.isHandle)
            })

            filterValue?.observe(this@HasCollectFragment, Observer {
                // Each emission replaces the popup's whole option list rather than adding to it.
                mFilterPop?.replaceList(it)
            })

            refreshFilter?.observe(this@HasCollectFragment, Observer {
                mPullRefresh?.autoRefresh()
            })
        }
    }

    private fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_money).apply {
            // Until totalValue first emits, the money line shows 0.0.
            text = getString(R.string.money_str, 0.0)
        }

        mAdapter = BillHasCollectAdapter(mContext!!)
        mAdapter?.setOnHolderClick(object: CommonRecyclerAdapter.OnHolderClickListener<BillCollectVOBean>{
            override fun onHolderClick(view: View, t: BillCollectVOBean, position: Int) {
                // The tapped record is passed whole to DetailActivity; mContext!! throws if the
                // fragment has lost its context.
                DetailActivity.openActivity(mContext!!, t)
            }
        })
        initPullView(true, LinearLayoutManager(mContext), mAdapter!!)

        requireView().findViewById<AppCompatTextView>(R.id.tv_filter).setOnClickListener {
            // If the popup is missing when the filter is clicked, it is rebuilt and the filter
            // options are requested again so the new popup gets filled through filterValue.
            if (mFilterPop == null) {
                initFilterPop()
                mViewModel?.initFilter()
            }
            // Level 1 marks the filter as open; the dismiss listener in initFilterPop sets it back
            // to 0.
            requireView().findViewById<AppCompatImageView>(R.id.iv_filter).setImageLevel(1)
            mFilterPop?.showAsDropDown(requireView().findViewById<ConstraintLayout>(R.id.layout_search))
        }
    }

    private fun initFilterPop() {
        mFilterPop = DropDownPop(mContext!!)
        mFilterPop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_filter).apply {
                    // The filter label shows the chosen option's value, while its keyStr is what
                    // goes to the view model.
                    text = bean.value
                }
                // An option with a null keyStr sets date to the empty string; either way the list
                // is then refreshed with the new date.
                mViewModel?.date = bean.keyStr ?: ""
                mPullRefresh?.autoRefresh()
            }
        })

        mFilterPop?.setOnDismissListener {
            requireView().findViewById<AppCompatImageView>(R.id.iv_filter).setImageLevel(0)
        }
    }

    override fun replaceList(list: List<BillCollectVOBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<BillCollectVOBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // The popup is closed when the fragment stops so it does not stay showing over a fragment
        // that is no longer visible.
        if (mFilterPop?.isShowing == true) {
            mFilterPop?.dismiss()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bill_has_collect
    }
}
