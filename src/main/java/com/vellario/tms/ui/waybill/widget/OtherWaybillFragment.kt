/*
 * A tabbed container for other waybills: an indicator strip bound to a ViewPager whose pages come
 * from OtherWaybillViewAdapter. initViewAndData builds the indicator and the adapter. beginLoad
 * then reads SELECT_STATUS from the arguments and asks MyWaybillVMImpl for the tab titles. When
 * the titles arrive through the indicator LiveData, they replace the adapter's list and the pager
 * jumps to the requested page. Afterwards, setCurrStatus lets a caller switch tabs by
 * WaybillStatus key.
 */
package com.vellario.tms.ui.waybill.widget

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.common.base.BaseFragment
import com.vellario.common.enums.WaybillStatus
import com.vellario.tms.R
import com.vellario.tms.adapters.OtherWaybillViewAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.MyWaybillVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.Indicator
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.fragment_other_waybill.*

class OtherWaybillFragment : BaseFragment<MyWaybillVMImpl>() {

    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: OtherWaybillViewAdapter? = null

    // -1 means no page was requested. Any other value is used directly as a page index when the
    // titles arrive.
    private var selectStatus: Int = -1

    override fun initViewModel(): Class<MyWaybillVMImpl> {
        return MyWaybillVMImpl::class.java
    }

    override fun initViewAndData() {
        initIndicator()
    }

    override fun beginLoad() {
        // Falls back to the current value when the key is absent or arguments is null, so -1 stays
        // unless newInstance stored something else.
        selectStatus = arguments?.getInt("SELECT_STATUS", selectStatus) ?: selectStatus

        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.indicator?.observe(this, Observer<List<String>> {
            if (isInFragment()) {
                mAdapter?.replaceList(it)

                // The jump happens after replaceList so the target page exists. Passing false
                // switches without a scroll animation.
                if (selectStatus != -1) {
                    mIndicatorViewPager?.setCurrentItem(selectStatus, false)
                }
            }
        })
    }

    // Maps UN_RECEIVE to page 0, TRANSPORTING to 1 and FINISH to 2. Any other key, or -1, leaves
    // the page unchanged. Before initIndicator has run, mIndicatorViewPager is null and the call
    // does nothing.
    fun setCurrStatus(selectStatus: Int) {
        if (selectStatus != -1) {
            if (selectStatus == WaybillStatus.UN_RECEIVE.key) {
                mIndicatorViewPager?.setCurrentItem(0, false)
            } else if (selectStatus == WaybillStatus.TRANSPORTING.key) {
                mIndicatorViewPager?.setCurrentItem(1, false)
            } else if (selectStatus == WaybillStatus.FINISH.key) {
                mIndicatorViewPager?.setCurrentItem(2, false)
            }
        }
    }

    private fun initIndicator() {
        val drawable =
            DrawableBar(mContext!!, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        fiv_other_waybill.setScrollBar(drawable)

        // The transition listener blends tab text between these two colors as pages change:
        // colorAccent for the selected tab, colorSubTitle for the rest.
        val selectColor = ContextCompat.getColor(mContext!!, R.color.colorAccent)
        val unSelectColor = ContextCompat.getColor(mContext!!, R.color.colorSubTitle)
        fiv_other_waybill.setOnTransitionListener(
            OnTransitionTextListener().setColor(
                selectColor,
                unSelectColor
            )
        )

        // Keeps one page on each side of the current one alive.
        vp_other_waybill.offscreenPageLimit = 1
        mIndicatorViewPager =
            IndicatorViewPager(fiv_other_waybill as Indicator, vp_other_waybill)

        // childFragmentManager makes the page fragments nested children of this fragment, tied to
        // its lifecycle.
        mAdapter = OtherWaybillViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_other_waybill
    }

    companion object {
        /**
         * The default -1 is still stored, so beginLoad reads it as no selection.
         */
        fun newInstance(selectStatus: Int = -1): OtherWaybillFragment {
            val args = Bundle()
            args.putInt("SELECT_STATUS", selectStatus)

            val fragment = OtherWaybillFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
