/*
 * Hosts a tab indicator linked to a ViewPager whose pages come from WaybillViewAdapter.
 * initViewAndData sets up the indicator's bottom scroll bar, the tab text colours and the adapter.
 * beginLoad then asks WaybillVMImpl for the indicator data, and the observer in bindData pushes
 * that data into the adapter. The adapter has to exist before indicator values arrive; otherwise
 * the safe call drops them.
 */
package com.vellario.staff.ui.waybill.widget

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.common.base.BaseFragment
import com.vellario.staff.R
import com.vellario.staff.adapters.WaybillViewAdapter
import com.vellario.staff.ui.waybill.viewmodel.impl.WaybillVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.fragment_staff_waybill.*

/**
 *  运单页面
 */
class WaybillFragment : BaseFragment<WaybillVMImpl>(){
    private var mAdapter: WaybillViewAdapter? = null
    private var mIndicatorViewPager: IndicatorViewPager? = null

    override fun getLayoutId(): Int = R.layout.fragment_staff_waybill

    override fun initViewModel(): Class<WaybillVMImpl>? = WaybillVMImpl::class.java

    override fun initViewAndData() {
        initIndicator()
    }

    override fun beginLoad() {
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.indicator?.observe(this, Observer {
            // Updates are applied only while isInFragment() returns true; any other emission is
            // ignored and the tabs stay as they were.
            if(isInFragment()){
               mAdapter?.replaceList(it)
            }
        })
    }

    private fun initIndicator() {
        fiv_waybill.setScrollBar(
            DrawableBar(
                mContext!!,
                R.drawable.bg_scroll_bar,
                ScrollBar.Gravity.BOTTOM
            )
        )

        // The first colour is used for the selected tab text and the second for unselected tabs.
        fiv_waybill.setOnTransitionListener(
            OnTransitionTextListener().setColor(
                ContextCompat.getColor(mContext!!, R.color.colorAccent),
                ContextCompat.getColor(mContext!!, R.color.colorSubTitle)
            )
        )

        // This keeps one page alive on each side of the current page.
        vp_waybill.offscreenPageLimit = 1
        mIndicatorViewPager = IndicatorViewPager(fiv_waybill, vp_waybill)
        // The adapter gets childFragmentManager, so its pages are managed as child fragments of
        // this one.
        mAdapter =
            WaybillViewAdapter(
                mContext!!,
                childFragmentManager
            )
        mIndicatorViewPager?.setAdapter(mAdapter)
    }


}
