/*
 * Hosts a tab strip and a ViewPager of waybill lists. The tabs come from the view model's
 * indicator LiveData, and the starting tab comes from a status passed in the arguments.
 * initViewAndData builds the indicator bar and the WaybillViewAdapter, and beginLoad reads the
 * STATUS argument and asks the view model for tabs. When tabs arrive, the adapter is refilled and
 * getSelectIndex is called for selectStatus; selectItem then moves the pager. setSelectStatus lets
 * the host change tabs later through the same getSelectIndex and selectItem path.
 */
package com.vellario.receive.ui.waybill.widget

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseFragment
import com.vellario.common.enums.WaybillStatus
import com.vellario.receive.R
import com.vellario.receive.adapters.WaybillViewAdapter
import com.vellario.receive.ui.waybill.viewmodel.impl.WaybillVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.fragment_receive_waybill.*
import timber.log.Timber

class WaybillFragment : BaseFragment<WaybillVMImpl>() {

    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: WaybillViewAdapter? = null
    /**
     * Holds the UN_PICK_UP key until beginLoad or setSelectStatus replaces it.
     */
    private var selectStatus: Int = WaybillStatus.UN_PICK_UP.key

    companion object {
        /**
         * Stores the status under STATUS so beginLoad can read it back, including after the
         * fragment is recreated from its arguments.
         */
        fun newInstance(status: Int): WaybillFragment {
            val fragment = WaybillFragment()
            val bundle = Bundle().apply {
                this.putInt("STATUS", status)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_receive_waybill
    }

    override fun initViewModel(): Class<WaybillVMImpl> {
        return WaybillVMImpl::class.java
    }

    override fun initViewAndData() {
        // Only the views are built here. Tab data is requested later, in beginLoad.
        initIndicator()
    }

    override fun beginLoad() {
        arguments?.run {
            // getInt falls back to the current selectStatus, so a missing key keeps the default or
            // an earlier value.
            selectStatus = this.getInt("STATUS", selectStatus)
        }
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.run {
            indicator?.observe(this@WaybillFragment, Observer {
                // The isInFragment check gates only the adapter update. getSelectIndex below runs
                // for every tab list either way.
                if (isInFragment()) {
                    mAdapter?.replaceList(it)
                }
                // Called after replaceList, so the index that selectItem delivers is applied to
                // the refreshed tabs.
                mViewModel?.getSelectIndex(selectStatus)
            })
            selectItem?.observe(this@WaybillFragment, Observer {
                if (isInFragment()) {
                    // The value is a page index, so 2 shows the third page. false switches pages
                    // without animation.
                    mIndicatorViewPager?.setCurrentItem(it, false)
                }
            })
        }
    }

    fun setSelectStatus(selectStatus: Int) {
        Timber.e("selectStatus: $selectStatus")
        this.selectStatus = selectStatus
        // Also written into arguments, so a later beginLoad restores this status rather than the
        // creation one. If the fragment has no arguments Bundle, nothing is stored.
        arguments?.putInt("STATUS", selectStatus)
        // The pager moves only when selectItem emits, as in the indicator observer.
        mViewModel?.getSelectIndex(selectStatus)
    }

    private fun initIndicator() {
        val scrollBar = DrawableBar(mContext!!, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)

        fiv_waybill.scrollBar = scrollBar

        val textColor = ContextCompat.getColor(mContext!!, R.color.colorAccent)
        val textUnChooseColor = ContextCompat.getColor(mContext!!, R.color.colorSubTitle)

        fiv_waybill.setOnTransitionListener(OnTransitionTextListener().setColor(textColor, textUnChooseColor))


        // Keeps one page on each side of the current one alive.
        vp_waybill.offscreenPageLimit = 1
        // mIndicatorViewPager links the tab strip and the pager, so setAdapter below feeds both
        // through one call.
        mIndicatorViewPager = IndicatorViewPager(fiv_waybill, vp_waybill)

        // childFragmentManager is passed because the adapter's pages are managed inside this
        // fragment.
        mAdapter = WaybillViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager!!.setAdapter(mAdapter!!)

    }

}
