/*
 * Hosts a tab indicator over a view pager of order pages and selects the tab that matches an order
 * status. The status comes from the arguments (set in newInstance) or from setSelectStatus. The
 * view model is asked for the tab list in beginLoad. When that list arrives it replaces the
 * adapter's pages, and the view model is then asked for the index of the stored status. That index
 * comes back through selectItem and moves the pager, so the order is: tabs first, then selection.
 */
package com.vellario.dispatch.ui.order.widget

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.common.base.BaseFragment
import com.vellario.common.enums.OrderStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.OrderViewAdapter
import com.vellario.dispatch.ui.order.viewmodel.impl.OrderVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

import kotlinx.android.synthetic.main.fragment_dispatch_order.*

import timber.log.Timber

class OrderFragment : BaseFragment<OrderVMImpl>() {

    companion object {
        /**
         * The status is kept under "STATUS", the same key read back in initViewAndData.
         */
        fun newInstance(status: Int): OrderFragment {
            val fragment = OrderFragment()
            val bundle = Bundle()
            bundle.putInt("STATUS", status)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mAdapter: OrderViewAdapter? = null
    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var selectStatus = OrderStatus.UN_DISPATCH.key

    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_order
    }

    override fun initViewModel(): Class<OrderVMImpl> {
        return OrderVMImpl::class.java
    }

    override fun initViewAndData() {
        // Falls back to UN_DISPATCH when there are no arguments or no "STATUS" entry.
        selectStatus = arguments?.getInt("STATUS", selectStatus) ?: selectStatus
        initIndicator()
    }

    override fun beginLoad() {
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.indicator?.observe(this, Observer {
            // Both observers skip updates while isInFragment is false.
            if (isInFragment()) {
                mAdapter?.replaceList(it)
                mViewModel?.getSelectIndex(selectStatus)
            }
        })
        mViewModel?.selectItem?.observe(this, Observer {
            if (isInFragment()) {
                // false jumps straight to the page without a scroll animation.
                mIndicatorViewPager?.setCurrentItem(it, false)
            }
        })
    }

    fun setSelectStatus(selectStatus: Int) {
        Timber.e("selectStatus: $selectStatus")
        // The status is stored, also in the arguments, so a later indicator list selects it too.
        // The resulting index comes back through the selectItem observer.
        this.selectStatus = selectStatus
        arguments?.putInt("STATUS", selectStatus)
        mViewModel?.getSelectIndex(selectStatus)
    }

    /**
     * 初始化TabIndicator
     */
    private fun initIndicator() {
        // Selected and unselected colours are both white, so tab text keeps one colour while the
        // scroll bar marks the current tab.
        fiv_order.setScrollBar(DrawableBar(mContext!!, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM))
        val selectColor = ContextCompat.getColor(mContext!!, R.color.white)
        val unSelectColor = ContextCompat.getColor(mContext!!, R.color.white)
        fiv_order.onTransitionListener = OnTransitionTextListener().setColor(selectColor, unSelectColor)
        // Keeps up to three pages on each side of the current one alive, so switching tabs does
        // not rebuild them.
        vp_order.offscreenPageLimit = 3
        mIndicatorViewPager = IndicatorViewPager(fiv_order, vp_order)
        // childFragmentManager is used because the pages are fragments nested inside this one.
        mAdapter = OrderViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
    }

}
