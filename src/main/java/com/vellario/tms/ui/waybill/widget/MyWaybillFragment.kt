/*
 * Shows the user's waybills as tabs, with a fixed indicator bar bound to a ViewPager whose pages
 * come from MyWaybillViewAdapter. initViewAndData builds the indicator and adapter, then reads any
 * preselected tab from the arguments. beginLoad asks the view model for the tab data. bindData
 * observes two LiveData values: the indicator list fills the adapter, and the waybill status
 * switches the tab. Every tab switch jumps straight to the page without a scroll animation, and
 * hide/show events are passed on to the page currently shown.
 */
package com.vellario.tms.ui.waybill.widget

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.vellario.common.base.BaseFragment
import com.vellario.common.enums.WaybillStatus
import com.vellario.tms.R
import com.vellario.tms.adapters.MyWaybillViewAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.MyWaybillVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.FixedIndicatorView
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

class MyWaybillFragment : BaseFragment<MyWaybillVMImpl>() {

    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: MyWaybillViewAdapter? = null
    /**
     * -1 means no tab is forced; any other value is used as a page index once the tab list
     * arrives.
     */
    private var selectStatus = -1

    companion object {
        /**
         * The value goes into the arguments under "SELECT_STATUS", and initViewAndData reads it
         * back from there.
         */
        fun newInstance(selectStatus: Int = -1): MyWaybillFragment {
            return MyWaybillFragment().apply {
                val bundle = Bundle()
                bundle.putInt("SELECT_STATUS", selectStatus)
                arguments = bundle
            }
        }
    }

    override fun initViewModel(): Class<MyWaybillVMImpl>? {
        return MyWaybillVMImpl::class.java
    }

    override fun initViewAndData() {
        initIndicator()
        // Keeps the current -1 when there are no arguments or the key is absent.
        selectStatus = arguments?.getInt("SELECT_STATUS", selectStatus) ?: selectStatus
    }

    override fun beginLoad() {
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        //标题栏
        mViewModel?.indicator?.observe(this, Observer {
            if (!isInFragment()) {
                return@Observer
            }
            mAdapter?.replaceList(it)
            // The list is replaced first so the target page exists before it is selected. Unlike
            // setCurrStatus, this uses selectStatus directly as a page index, so 2 selects the
            // third page.
            if (selectStatus != -1) {
                mIndicatorViewPager?.setCurrentItem(selectStatus,false)
            }
        })
        //当前选择
        mViewModel?.waybillStatus?.observe(this, Observer {
            setCurrStatus(it)
        })

    }

    /**
     * 设置当前tab页面
     * @param selectStatus Int
     */
    fun setCurrStatus(selectStatus: Int) {
        // Maps status keys to fixed page positions: UN_RECEIVE to 0, TRANSPORTING to 1 and FINISH
        // to 2. Any other key leaves the current page unchanged. The parameter shadows the field
        // of the same name.
        if (selectStatus != -1) {
            if (selectStatus ==  WaybillStatus.UN_RECEIVE.key) {
                mIndicatorViewPager?.setCurrentItem(0, false)
            }else if (selectStatus == WaybillStatus.TRANSPORTING.key) {
                mIndicatorViewPager?.setCurrentItem(1,false)
            }else if (selectStatus == WaybillStatus.FINISH.key) {
                mIndicatorViewPager?.setCurrentItem(2,false)
            }

        }
    }

    /**
     * 设置我的运单页面指示器
     */
    private fun initIndicator() {
        //设置滚动栏
        val bar = DrawableBar(mContext!!, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        // view!! needs the fragment's root view to exist already, so initIndicator must not run
        // before the layout is inflated.
        view!!.findViewById<FixedIndicatorView>(R.id.fiv_my_waybill).setScrollBar(bar)

        view!!.findViewById<FixedIndicatorView>(R.id.fiv_my_waybill).setOnTransitionListener(
                OnTransitionTextListener().setColor(ContextCompat.getColor(mContext!!, R.color.colorAccent),
                        ContextCompat.getColor(mContext!!, R.color.colorSubTitle))
        )

        // Keeps one page on each side of the visible one alive.
        view!!.findViewById<ViewPager>(R.id.vp_my_waybill).offscreenPageLimit = 1

        //指示器绑定ViewPager
        mIndicatorViewPager = IndicatorViewPager(view!!.findViewById<FixedIndicatorView>(R.id.fiv_my_waybill), view!!.findViewById<ViewPager>(R.id.vp_my_waybill))
        // The adapter is stored so the indicator observer and onHiddenChanged can reach it later.
        mAdapter = MyWaybillViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager?.setAdapter(mAdapter as MyWaybillViewAdapter)
    }

    override fun getLayoutId() = R.layout.fragment_my_waybill

    /**
     * Android calls onHiddenChanged only on the fragment whose hidden state changed, so child
     * pages would not hear about it without this forwarding.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        //传递给当前页面
        mAdapter?.currentFragment?.onHiddenChanged(hidden)
    }

}
