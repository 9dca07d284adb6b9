/*
 * Shows one bill's details as tabs in a view pager, with a back button that closes the screen.
 * openActivity passes the bill as a serializable extra under the INFO key. initViewAndData reads
 * it back, builds the indicator, pager and adapter around it, and only then asks the view model
 * for the indicator data. The observer in bindData replaces the adapter's list with whatever the
 * view model posts, so the tabs follow that data.
 */
package com.vellario.tms.ui.bill.widget

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.BillCollectVOBean
import com.vellario.tms.R
import com.vellario.tms.adapters.BillDetailViewAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.DetailVMImpl
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.activity_bill_detail.*

class DetailActivity : BaseActivity<DetailVMImpl>()
{
    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: BillDetailViewAdapter? = null
    // This is a placeholder that keeps the field non-null until the intent extra is read.
    private var info: BillCollectVOBean = BillCollectVOBean()

    companion object
    {
        fun openActivity(context: Context, info: BillCollectVOBean)
        {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("INFO", info)
            context.startActivity(intent)
        }
    }

    override fun initViewModel(): Class<DetailVMImpl>
    {
        return DetailVMImpl::class.java
    }

    override fun initViewAndData()
    {
        // This must run before initView, because the adapter is built with info and would
        // otherwise receive the empty placeholder.
        info = intent.getSerializableExtra("INFO") as BillCollectVOBean

        initView()
        // The indicator data is requested after initView, so the adapter that receives the list
        // through the observer already exists.
        mViewModel?.initIndicator()
    }

    override fun bindData()
    {
        super.bindData()

        mViewModel?.indicatorValue?.observe(this, Observer { mAdapter?.replaceList(it) })
    }

    private fun initView()
    {
        ic_back.setOnClickListener(object :  View.OnClickListener{
            override fun onClick(view: View?)
            {
                finish()
            }
        })

        val context: Context = this
        //设置滚动条;
        fiv_bill.setScrollBar(DrawableBar(context, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM))
        val selectColor = ContextCompat.getColor(context, R.color.white)
        val unSelectColor: Int = ContextCompat.getColor(context, R.color.white)
        //设置滚动渐变色;
        fiv_bill.setOnTransitionListener(OnTransitionTextListener().setColor(selectColor, unSelectColor))
        //设置预加载数目;
        vp_bill.offscreenPageLimit = 1
        //设置ViewPager;
        mIndicatorViewPager = IndicatorViewPager(fiv_bill, vp_bill)
        //初始化Adapter;
        mAdapter = BillDetailViewAdapter(context, supportFragmentManager, info)

        // Assigning the adapter links the tab indicator and the pager to the same set of pages.
        mIndicatorViewPager?.adapter = mAdapter
    }

    override fun getLayoutId(): Int
    {
        return R.layout.activity_bill_detail
    }
}
