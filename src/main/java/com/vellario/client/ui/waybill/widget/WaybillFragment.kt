/*
 * Hosts a ViewPager of waybill pages under a tab indicator and picks the starting page from a
 * waybill status. The status comes from the STATUS argument, or later from setSelectStatus. The
 * view model's indicator LiveData provides the tab list, and each new list asks getSelectIndex to
 * map the stored status to a page. The result, published through selectItem, moves the pager.
 * initIndicator must run before these emissions are applied, because they act on the adapter and
 * pager it creates.
 */
package com.vellario.client.ui.waybill.widget

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.client.R
import com.vellario.client.adapters.WaybillViewAdapter
import com.vellario.client.ui.waybill.viewmodel.impl.WaybillVMImpl
import com.vellario.common.base.BaseFragment
import com.vellario.common.enums.WaybillStatus
import com.qcloud.qclib.widget.viewpager.indicator.Indicator
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

import kotlinx.android.synthetic.main.fragment_client_waybill.*

import timber.log.Timber

/**
 * 运单信息分页展示fragment
 */
class WaybillFragment : BaseFragment<WaybillVMImpl>() {

    companion object {
        /**
         * The status is stored under STATUS. initViewAndData reads it back and uses UN_PICK_UP's
         * key when it is missing.
         */
        fun newInstance(status: Int): WaybillFragment {
            val fragment = WaybillFragment()
            val bundle = Bundle()
            bundle.putInt("STATUS", status)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mIndicatorViewPager: IndicatorViewPager? = null

    private var mAdapter: WaybillViewAdapter? = null

    private var selectStatus = WaybillStatus.UN_PICK_UP.key

    override fun getLayoutId(): Int {
        return R.layout.fragment_client_waybill
    }

    override fun initViewModel(): Class<WaybillVMImpl> {
        return WaybillVMImpl::class.java
    }

    override fun initViewAndData() {
        // When there are no arguments or no STATUS entry, the status stays at UN_PICK_UP's key.
        selectStatus = arguments?.getInt("STATUS", selectStatus) ?: selectStatus

        initIndicator()
    }

    override fun beginLoad() {
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.indicator?.observe(this, Observer {
            if (isInFragment()) {
                mAdapter?.replaceList(it)
            }

            // The index is requested again after every new tab list, even when the list was not
            // applied. This keeps the selection in line with the current tabs.
            mViewModel?.getSelectIndex(selectStatus)
        })
        mViewModel?.selectItem?.observe(this, Observer {
            if (isInFragment()) {
                // Passing false jumps straight to the page without a smooth scroll.
                mIndicatorViewPager?.setCurrentItem(it, false)
            }
        })
    }

    /**
     * 根据状态设置在哪个viewPager
     */
    fun setSelectStatus(selectStatus: Int) {
        Timber.e("selectStatus: $selectStatus")
        // The status is stored, also in the arguments, so a later indicator emission selects it
        // again.
        this.selectStatus = selectStatus
        arguments?.putInt("STATUS", selectStatus)
        mViewModel?.getSelectIndex(selectStatus)
    }

    /**
     * 初始化indicator
     */
    private fun initIndicator() {
        // The scroll bar is drawn below the tabs.
        val scrollBar = DrawableBar(mContext!!, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        fiv_waybill.setScrollBar(scrollBar)

        // Both colors passed are white, so the tab text looks the same whatever the transition.
        fiv_waybill.setOnTransitionListener(OnTransitionTextListener()
                .setColor(ContextCompat.getColor(mContext!!, R.color.white),
                        ContextCompat.getColor(mContext!!, R.color.white)))
        // Up to 4 pages on each side of the current one are kept alive, so switching tabs does not
        // rebuild nearby pages.
        vp_waybill.offscreenPageLimit = 4

        mIndicatorViewPager = IndicatorViewPager(fiv_waybill as Indicator, vp_waybill)
        // Passing the child fragment manager ties the adapter's page fragments to this fragment
        // rather than to the activity.
        mAdapter = WaybillViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
    }
}
