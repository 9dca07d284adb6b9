/*
 * Shows the bill screen: a tab strip over a ViewPager whose pages come from BillViewAdapter.
 * initViewAndData first builds the indicator, pager and adapter, then asks BillVMImpl for the tab
 * titles; bindData observes indicatorValue and hands the titles to the adapter, so the adapter has
 * to exist before the titles arrive. The back icon finishes the activity.
 */
package com.vellario.client.ui.bill.widget

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.vellario.client.R
import com.vellario.client.adapters.BillViewAdapter
import com.vellario.client.ui.bill.viewmodel.impl.BillVMImpl
import com.vellario.common.base.BaseActivity
import com.qcloud.qclib.widget.viewpager.indicator.FixedIndicatorView
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

/**
 * 我的账单
 */
class BillActivity : BaseActivity<BillVMImpl>() {

    companion object {

        /**
         * Opens this screen with no extras on the intent.
         */
        fun openActivity(context: Context) {
            val intent = Intent(context, BillActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * 顶部选项卡控制器
     */
    private var mIndicatorViewPager: IndicatorViewPager? = null

    /**
     * 数据适配器
     */
    private var mAdapter: BillViewAdapter? = null

    /**
     * 获取 布局 id
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_client_my_bill
    }

    /**
     * 初始化 ViewModel
     */
    override fun initViewModel(): Class<BillVMImpl> {
        return BillVMImpl::class.java
    }

    /**
     * 初始化 控制器
     */
    override fun initViewAndData() {
        // The local initIndicator has to run first: it creates mAdapter, and the view model call
        // then publishes the titles that the observer passes to mAdapter, a step that is skipped
        // while mAdapter is null.
        initIndicator()
        getMViewModel()?.initIndicator()
        findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View?) {
                finish()
            }
        })
    }

    /**
     * 数据监听
     */
    override fun bindData() {
        super.bindData()
        // LiveData passes its latest value to a newly added observer, so titles published before
        // this observer is registered still reach the adapter.
        getMViewModel()?.indicatorValue?.observe(this, Observer {

            mAdapter?.replaceList(it)
        })
    }

    /**
     * 初始化 滑动条
     */
    private fun initIndicator() {

        // 设置 滑动条

        with(DrawableBar(this, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)) {

            findViewById<FixedIndicatorView>(R.id.fiv_bill).scrollBar = this
        }
        val selectColor = ContextCompat.getColor(this, R.color.white)
        // Both states use white, so the tab text keeps one color while swiping.
        val unSelectColor = ContextCompat.getColor(this, R.color.white)
        findViewById<FixedIndicatorView>(R.id.fiv_bill).setOnTransitionListener(OnTransitionTextListener().setColor(selectColor, unSelectColor))
        // Keeps one page on each side alive, so with the two tabs both pages stay loaded.
        findViewById<ViewPager>(R.id.vp_bill).offscreenPageLimit = 1

        // 初始化 控制器

        mIndicatorViewPager = IndicatorViewPager(findViewById<FixedIndicatorView>(R.id.fiv_bill), findViewById<ViewPager>(R.id.vp_bill), false)

        // 设置 适配器

        mAdapter = BillViewAdapter(this, this.supportFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
    }
}
