/*
 * Shows inquiry-price lists as tabs in a pager, starting on the tab chosen by the status passed
 * in. initViewAndData reads the status, pairs a fixed tab indicator with a ViewPager through
 * IndicatorViewPager, and then asks the view model for its indicator data. Each emission the
 * bindData observer receives replaces the adapter's tab list and then jumps to the tab for the
 * status.
 */
package com.vellario.tms.ui.workbench.widget

import android.content.Context
import android.content.Intent

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.adapters.InquiryPriceViewAdapter
import com.vellario.tms.ui.workbench.viewmodel.impl.InquiryPriceVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.FixedIndicatorView
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

class InquiryPriceActivity : BaseActivity<InquiryPriceVMImpl>() {

    private var mIndicatorViewPager: IndicatorViewPager? = null
    /**
     * Created in initIndicator and filled by the indicator observer; while it is null, the
     * observer skips the list update.
     */
    private var mAdapter: InquiryPriceViewAdapter? = null
    /**
     * Used when the intent has no STATUS extra; 2 selects the first tab.
     */
    private var status = 2

    companion object {

        /**
         * Puts status under the STATUS key that initViewAndData reads back.
         */
        fun openActivity(context: Context, status: Int) {
            val intent = Intent(context, InquiryPriceActivity::class.java)
            intent.putExtra("STATUS", status)
            context.startActivity(intent)
        }
    }

    override fun initViewModel(): Class<InquiryPriceVMImpl> = InquiryPriceVMImpl::class.java

    override fun initViewAndData() {
        status = intent.getIntExtra("STATUS", status)
        // Builds the adapter before the view model is asked for indicator data, so mAdapter exists
        // for the observer to fill.
        initIndicator()
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.indicator?.observe(this, Observer {
            it?.also {
                // Emissions that arrive while isRunning() is false are ignored: no tabs are filled
                // and none is selected.
                if (isRunning()) {
                    mAdapter?.replaceList(it)
                    // tabs are shown in reverse order of the status value
                    when (status) {
                        // For example, status 1 selects index 1 and status 0 selects index 2; any
                        // other value leaves the selection unchanged.
                        2 -> findViewById<FixedIndicatorView>(R.id.fiv_status).setCurrentItem(0, false)
                        1 -> findViewById<FixedIndicatorView>(R.id.fiv_status).setCurrentItem(1, false)
                        0 -> findViewById<FixedIndicatorView>(R.id.fiv_status).setCurrentItem(2, false)
                    }
                }
            }
        })
    }

    private fun initIndicator() {
        val colorNormal = ContextCompat.getColor(this@InquiryPriceActivity, R.color.white)
        val colorSelected = ContextCompat.getColor(this@InquiryPriceActivity, R.color.white)

        findViewById<FixedIndicatorView>(R.id.fiv_status).scrollBar = DrawableBar(this@InquiryPriceActivity, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        findViewById<FixedIndicatorView>(R.id.fiv_status).setOnTransitionListener(OnTransitionTextListener().setColor(colorNormal, colorSelected))
        // Keeps three pages on each side of the current one alive, so switching between tabs does
        // not rebuild them.
        findViewById<ViewPager>(R.id.vp_status).offscreenPageLimit = 3
        mIndicatorViewPager = IndicatorViewPager(findViewById<FixedIndicatorView>(R.id.fiv_status), findViewById(R.id.vp_status))
        mAdapter = InquiryPriceViewAdapter(this@InquiryPriceActivity, supportFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
    }

    override fun getLayoutId(): Int = R.layout.activity_inquiry_price

}
