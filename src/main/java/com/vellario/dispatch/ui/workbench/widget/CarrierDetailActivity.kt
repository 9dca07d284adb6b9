/*
 * Shows one carrier's details as tabs over a ViewPager. openActivity passes the carrier id and
 * name as the "ID" and "NAME" extras. initViewAndData hands the id to the view model, builds the
 * indicator, pager and adapter, titles the toolbar with the name, and only then asks the view
 * model for the tab list. bindData observes that list and swaps it into the adapter. The adapter
 * must exist before a list arrives, because mAdapter?.replaceList simply drops a list when the
 * adapter is still null.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.vellario.common.base.BaseActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.CarrierDetailViewAdapter
import com.vellario.dispatch.beans.CarrierManagerBean
import com.vellario.dispatch.ui.workbench.viewmodel.impl.CarrierDetailVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.FixedIndicatorView
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

/**
 * 承运人管理-详情
 */
class CarrierDetailActivity : BaseActivity<CarrierDetailVMImpl>() {

    companion object {
        /**
         * @param id 承运人ID
         */
        fun openActivity(context: Context, id: String,name:String) {
            val intent = Intent(context, CarrierDetailActivity::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("NAME",name)
            context.startActivity(intent)
        }
    }

    private var mAdapter: CarrierDetailViewAdapter? = null
    private var mIndicatorViewPager: IndicatorViewPager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dispatch_carrier_detail
    }

    override fun initViewModel(): Class<CarrierDetailVMImpl> {
        return CarrierDetailVMImpl::class.java
    }

    override fun initViewAndData() {
        mViewModel?.id = intent.getStringExtra("ID")
        // The name can be null when the extra is missing, in which case the toolbar falls back to
        // the generic "承运人" title.
        val name= intent.getStringExtra("NAME")
        initIndicator()
        findViewById<CustomToolbar>(R.id.toolbar).setTitleText(name?:"承运人")
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.indicator?.observe(this, Observer<List<CarrierManagerBean>> { list ->
            if (this.isRunning()) {
                mAdapter?.replaceList(list)
            }
        })
    }

    private fun initIndicator() {
        // Draws bg_scroll_bar under the selected tab.
        findViewById<FixedIndicatorView>(R.id.fiv_carrier_detail).setScrollBar(
            DrawableBar(
                this,
                R.drawable.bg_scroll_bar,
                ScrollBar.Gravity.BOTTOM
            )
        )
        // Selected tab text uses colorAccent, and the other tabs use colorSubTitle.
        val select = ContextCompat.getColor(this, R.color.colorAccent)
        val unSelect = ContextCompat.getColor(this, R.color.colorSubTitle)
        findViewById<FixedIndicatorView>(R.id.fiv_carrier_detail)
            .setOnTransitionListener(OnTransitionTextListener().setColor(select, unSelect))
        // Keeps one page on each side of the current page alive, so neighbouring tabs are not
        // rebuilt on every swipe.
        findViewById<ViewPager>(R.id.vp_carrier_detail).offscreenPageLimit = 1
        // Links the indicator and the pager, so that the adapter set on this object feeds both the
        // tab titles and the pages.
        mIndicatorViewPager =
            IndicatorViewPager(
                findViewById<FixedIndicatorView>(R.id.fiv_carrier_detail),
                findViewById<ViewPager>(R.id.vp_carrier_detail)
            )
        // The pager's pages are managed through the activity's supportFragmentManager.
        mAdapter = CarrierDetailViewAdapter(this, supportFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
    }
}
