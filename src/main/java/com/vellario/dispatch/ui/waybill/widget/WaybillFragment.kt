/*
 * Shows a tabbed pager of waybill pages, with the tab list and the selected tab supplied by the
 * view model. Setup reads the chosen status from the arguments and builds the indicator bar, pager
 * and adapter. beginLoad then asks the view model for tabs. The indicator observer fills the
 * adapter and requests the index for selectStatus, and the selectItem observer moves the pager to
 * that index. selectStatus is shared by setup, both observers and setSelectStatus.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseFragment
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.WaybillViewAdapter
import com.vellario.dispatch.ui.waybill.viewmodel.impl.WaybillVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.fragment_dispatch_waybill.*
import timber.log.Timber

class WaybillFragment : BaseFragment<WaybillVMImpl>() {

    private var mAdapter: WaybillViewAdapter? = null
    private var mIndicatorViewPager: IndicatorViewPager? = null

    /**
     * Status to preselect. It stays -1 when no SELECT_STATUS argument is given, because getInt
     * falls back to the current value.
     */
    private var selectStatus = -1

    companion object {
        /**
         * Passes the status through the arguments bundle so that initViewAndData can read it back.
         */
        fun newInstance(status: Int): WaybillFragment{
            val fragment = WaybillFragment()

            val bundle = Bundle()
            bundle.putInt("SELECT_STATUS", status)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_waybill
    }

    override fun initViewModel(): Class<WaybillVMImpl> {
        return WaybillVMImpl::class.java
    }

    override fun initViewAndData() {
        arguments?.run {
            selectStatus = getInt("SELECT_STATUS", selectStatus)
        }

        // Builds mAdapter before any indicator list arrives. If it were still null, the observers'
        // null-safe calls would silently skip the update.
        initIndicator()
    }

    override fun beginLoad() {
        mViewModel?.initIndicator()

    }

    override fun bindData() {
        super.bindData()

        mViewModel?.indicator?.observe(this, Observer {
            if (!isInFragment()) return@Observer

            mAdapter?.replaceList(it)
            // Asks for the index only after the new tabs are in the adapter, so the selectItem
            // result points into the current list.
            mViewModel?.getSelectIndex(selectStatus)
        })

        mViewModel?.selectItem?.observe(this, Observer {
            if (!isInFragment()) return@Observer

            // Passing false switches pages without the scroll animation.
            mIndicatorViewPager?.setCurrentItem(it, false)
        })
    }

    /**
     * Stores the status, also in the arguments, so the next indicator list selects it too.
     */
    fun setSelectStatus(selectStatus: Int) {
        Timber.e("selectStatus: $selectStatus")
        this.selectStatus = selectStatus
        arguments?.putInt("SELECT_STATUS", selectStatus)
        // Resolves the index right away. If the view model is still null, only the stored status
        // is kept.
        mViewModel?.getSelectIndex(selectStatus)
    }

    /**
     * 初始化标签
     */
    private fun initIndicator() {
        val scrollBar = DrawableBar(mContext!!, R.drawable.bg_scroll_bar,
            ScrollBar.Gravity.BOTTOM)
        fiv_waybill.setScrollBar(scrollBar)

        val selectColor = ContextCompat.getColor(mContext!!, R.color.white)
        val unSelectColor = ContextCompat.getColor(mContext!!, R.color.white)
        fiv_waybill.onTransitionListener = OnTransitionTextListener().setColor(selectColor,
            unSelectColor)

        vp_waybill.offscreenPageLimit = 4
        mIndicatorViewPager = IndicatorViewPager(fiv_waybill, vp_waybill)
        mAdapter = WaybillViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Passes the hidden state on to the adapter's current page. Nothing happens if there is no
        // current page.
        mAdapter?.getCurrentFragment()?.onHiddenChanged(hidden)
    }
}
