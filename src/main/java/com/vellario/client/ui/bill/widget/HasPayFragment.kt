/*
 * Shows a pull-to-refresh list of received bills with a running total and a drop-down date filter.
 * The view model supplies the total, page results, errors and filter options through LiveData
 * observers set up in bindData. Page results go through loadSuccess and reach the adapter via
 * replaceList or addListAtEnd. beginLoad starts a refresh and asks the view model for filter
 * options, and those options then fill the drop-down. Picking an option updates the filter label,
 * passes the option's key to the view model and refreshes again, so the list reloads under the new
 * date.
 */
package com.vellario.client.ui.bill.widget

import android.view.View
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.client.adapters.BillHasPayAdapter
import com.vellario.client.ui.bill.viewmodel.impl.HasPayVMImpl
import com.vellario.common.beans.BillCollectVOBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 描述：已收账单
 */
class HasPayFragment : BasePullFragment<HasPayVMImpl, BillCollectVOBean>() {

    private var mAdapter: BillHasPayAdapter? = null
    /**
     * The drop-down filter is created in initFilterPop during setup, and the filter tap rebuilds
     * it only if it is null.
     */
    private var mFilterPop: DropDownPop? = null


    override fun getLayoutId(): Int {
        return R.layout.fragment_client_bill_has_pay
    }

    override fun initViewModel(): Class<HasPayVMImpl> {
        return HasPayVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // initView runs before initFilterPop, so the filter click listener exists before the pop
        // does, which is why that listener checks for a null pop.
        initView()
        initFilterPop()
    }

    /**
     * Both the refresh and the filter-option request start here, and the options arrive later
     * through filterValue.
     */
    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
        mViewModel?.initFilter()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // Each new total rewrites the money label, formatted with money_str.
        mViewModel?.totalValue?.observe(this, Observer { bean ->
            requireView().findViewById<AppCompatTextView>(R.id.tv_money).text =
                    getString(R.string.money_str, bean.totalPrices)
        })
        mViewModel?.listValue?.observe(this, Observer { bean ->
            loadSuccess(bean)
        })
        mViewModel?.errorValue?.observe(this, Observer { bean ->
            loadError(bean.message, bean.isHandle)
        })
        // The drop-down's contents are replaced whenever the view model publishes a new option
        // list.
        mViewModel?.filterValue?.observe(this, Observer { list ->
            mFilterPop?.replaceList(list)
        })
    }

    private fun initView() {
        // Shows a zero amount until the first total arrives.
        requireView().findViewById<AppCompatTextView>(R.id.tv_money).text =
                getString(R.string.money_str, 0.0)
        mAdapter = BillHasPayAdapter(mContext!!)
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<BillCollectVOBean> {
            override fun onHolderClick(view: View, t: BillCollectVOBean, position: Int) {
                // The tapped bill is passed as a Serializable extra under "INFO" to the route
                // "/app/BillDetailActivity".
                ARouter.getInstance().build("/app/BillDetailActivity")
                        .withSerializable("INFO", t)
                        .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                        .navigation()
            }

        })
        initPullView(true, LinearLayoutManager(mContext),mAdapter!!)
        // Builds the pop and requests the options again if the pop is missing. It then anchors the
        // pop under the search layout and sets the arrow icon to level 1, and the dismiss listener
        // sets it back to 0.
        requireView().findViewById<AppCompatTextView>(R.id.tv_filter).setOnClickListener {
            if (mFilterPop == null) {
                initFilterPop()
                mViewModel?.initFilter()
            }
            mFilterPop?.showAsDropDown(requireView().findViewById<ConstraintLayout>(R.id.layout_search))
            requireView().findViewById<AppCompatImageView>(R.id.iv_filter).setImageLevel(1)
        }
    }

    private fun initFilterPop() {
        mFilterPop = DropDownPop(mContext!!)
        mFilterPop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                val tvFilter = requireView().findViewById<AppCompatTextView>(R.id.tv_filter)
                tvFilter.text = bean.value
                // A null key is sent as an empty string, and the refresh that follows reloads the
                // list with the chosen date.
                mViewModel?.setDate(bean.keyStr ?: "")
                mPullRefresh?.autoRefresh()
            }
        })
        mFilterPop?.setOnDismissListener(PopupWindow.OnDismissListener {
            requireView().findViewById<AppCompatImageView>(R.id.iv_filter).setImageLevel(0)
        })
    }

    override fun replaceList(list: List<BillCollectVOBean>) {
        mAdapter?.replaceList(list as MutableList<BillCollectVOBean>)
    }

    override fun addListAtEnd(list: List<BillCollectVOBean>) {
        mAdapter?.addListAtEnd(list as MutableList<BillCollectVOBean>)
    }

    override fun onStop() {
        super.onStop()
        // If the drop-down is showing when the fragment stops, it is closed.
        if (mFilterPop != null && mFilterPop?.isShowing!!) {
            mFilterPop?.dismiss()
        }
    }

}
