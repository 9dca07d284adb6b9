/*
 * Shows carrier management as tabs over a view pager, with a scroll bar under the selected tab.
 * initViewAndData builds the indicator, pager and adapter before asking the view model for the tab
 * list. bindData's observer then passes each list to the adapter, but only while isRunning()
 * returns true. Because mAdapter is null until initIndicator runs, loading before it would skip
 * the update without any error.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.ManageCarrierViewAdapter
import com.vellario.dispatch.ui.workbench.viewmodel.impl.ManageCarrierVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.activity_dispatch_manage_carrier.*

class ManageCarrierActivity : BaseActivity<ManageCarrierVMImpl>() {

    companion object {
        fun openActivity(context: Context) {
            val intent = Intent(context, ManageCarrierActivity::class.java)
            context.startActivity(intent)
        }
    }

    private var mAdapter: ManageCarrierViewAdapter? = null

    private var mIndicatorViewPager: IndicatorViewPager? = null

    override fun getLayoutId(): Int = R.layout.activity_dispatch_manage_carrier

    override fun initViewModel(): Class<ManageCarrierVMImpl>? = ManageCarrierVMImpl::class.java

    override fun initViewAndData() {
        // Building the views first ensures mAdapter exists when the view model's tab list arrives.
        initIndicator()
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.indicator?.observe(this, Observer {
            // Updates that arrive while isRunning() is false are dropped, not queued.
            if (isRunning()) {
                mAdapter?.replaceList(it)
            }
        })
    }

    private fun initIndicator() {
        val scrollBar =
            DrawableBar(this@ManageCarrierActivity, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        fiv_manage_carrier.setScrollBar(scrollBar)
        // Both colors come from the same resource, so the tab text keeps one color when the
        // selection changes.
        val selectColor = ContextCompat.getColor(this@ManageCarrierActivity, R.color.white)
        val unSelectColor = ContextCompat.getColor(this@ManageCarrierActivity, R.color.white)

        val onTransitionTextListener = OnTransitionTextListener().setColor(selectColor, unSelectColor)

        fiv_manage_carrier.setOnTransitionListener(onTransitionTextListener)

        // Keeps one page on each side of the current page alive.
        vp_manage_carrier.setOffscreenPageLimit(1)

        // Links the indicator to the pager, so the adapter set below drives both the tabs and the
        // pages.
        mIndicatorViewPager =
            IndicatorViewPager(fiv_manage_carrier, vp_manage_carrier)
        mAdapter = ManageCarrierViewAdapter(
            this@ManageCarrierActivity,
            supportFragmentManager
        )
        mIndicatorViewPager?.setAdapter(mAdapter)
    }

}
