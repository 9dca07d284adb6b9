/*
 * Shows a pull-to-refresh list of bills from BillListVMImpl with its type set to 3, with a header
 * line of totals above it. Each return through onResume, or any emission on refreshFilter, calls
 * mPullRefresh.autoRefresh, and loadData passes its isPush flag on to the view model. The view
 * model answers through LiveData. listValue pages go to the base class's loadSuccess, errorValue
 * goes to loadError, and totalValue rewrites the totals text. Button clicks on a row come back
 * through onHolderClick and start a phone call.
 */
package com.vellario.tms.ui.bill.widget

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.beans.BillBean
import com.vellario.common.beans.BillListBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.tms.R
import com.vellario.tms.adapters.BillHasReconciliationAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.BillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

class HasReconciliationFragment : BasePullFragment<BillListVMImpl, BillBean>(), CommonRecyclerAdapter.OnHolderClickListener<BillBean> {

    private var mAdapter: BillHasReconciliationAdapter? = null

    override fun initViewModel(): Class<BillListVMImpl> {
        return BillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Set right after the base setup and before any refresh, so the first load triggered from
        // onResume already uses type 3.
        mViewModel?.type = 3
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list each time the fragment returns to the foreground; beginLoad stays empty
        // because loading starts here instead.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // Fills the totals string with totalPrices first and totalRow second, the same argument
        // order initView uses for its zero placeholders.
        mViewModel?.totalValue?.observe(this, object : Observer<BillListBean> {
            override fun onChanged(bean: BillListBean) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_total).apply {
                    this.text = getString(
                        R.string.text_bill_total,
                        bean.totalPrices,
                        bean.totalRow
                    )
                }
            }
        })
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
        // Any emission, true or false, triggers a refresh; the Boolean itself is never read.
        mViewModel?.refreshFilter?.observe(
            this,
            object : Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    mPullRefresh?.autoRefresh()
                }
            })
    }

    private fun initView() {
        // Shows 0.0 and 0 in the totals until the first totalValue arrives, so the header is
        // filled from the start. requireView throws if the layout has not been inflated yet.
        requireView().findViewById<AppCompatTextView>(R.id.tv_total_name)
            .setText(R.string.tag_has_reconciliation_money)
        requireView().findViewById<AppCompatTextView>(R.id.tv_total).apply {
            this.text = getString(
                R.string.text_bill_total,
                0.0,
                0
            )
        }
        mAdapter = BillHasReconciliationAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.setOnHolderClick(this)
    }

    override fun onHolderClick(view: View, t: BillBean, position: Int) {
        when (view.id) {
            // Falls back to the shared contact number when the bill carries no driver phone.
            R.id.iv_call_driver -> callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            R.id.btn_consultative -> callTel(AppConstants.CONTACT_TEL)
        }
    }

    override fun replaceList(list: List<BillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<BillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun beginLoad() {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bill_list
    }

}
