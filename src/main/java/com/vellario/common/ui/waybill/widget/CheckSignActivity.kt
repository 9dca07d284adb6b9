/*
 * Shows the signature entries of one waybill as tabs over a ViewPager. The ID comes from the
 * launching intent and is written into the view model before any load starts. initView links the
 * tab strip, pager and adapter. bindData then observes the view model: a loaded list fills the
 * adapter and replaces the loading state with content, and errors go either to a full error screen
 * or to a toast.
 */
package com.vellario.common.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.common.R
import com.vellario.common.adapters.CheckSignViewAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.waybill.viewmodel.impl.CheckSignVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

import kotlinx.android.synthetic.main.activity_check_waybill_sign.*

class CheckSignActivity : BaseActivity<CheckSignVMImpl>() {

    // Built in initView, where it links fiv_sign to vp_sign and holds mAdapter.
    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: CheckSignViewAdapter? = null

    override fun initViewModel(): Class<CheckSignVMImpl> {
        return CheckSignVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_check_waybill_sign
    }

    override fun initViewAndData() {

        // A missing extra gives an empty ID. It is set before loadData runs, because the view
        // model loads by it.
        getMViewModel()?.id = intent?.getStringExtra("ID") ?: ""
        initView()
        loadData()
    }

    private fun loadData() {
        // The loading state stays up until the list or error observer changes the layout.
        layout_sign.showLoading()
        getMViewModel()?.loadData()
    }

    override fun bindData() {
        super.bindData()
        getMViewModel()?.listValue?.observe(this, Observer { its ->
            mAdapter?.replaceList(its)
            // The tab strip shows only for two or more entries; with one entry it is hidden.
            if (its.size > 1){
                fiv_sign.visibility = View.VISIBLE
            }else{
                fiv_sign.visibility = View.GONE
            }
            // The limit grows to the list size, so with 3 entries the pages on either side of the
            // current one stay created.
            vp_sign.offscreenPageLimit = its.size
            layout_sign.showContent()
        })

        getMViewModel()?.getErrorValue()?.observe(this, Observer {
            // Handled errors take over the whole layout, and the image depends on whether the
            // message matches one fixed text; other errors only show a toast.
            if (it.isHandle) {
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    layout_sign.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_sign.setErrorImage(R.mipmap.icon_no_data)
                }
                layout_sign.setErrorText(it.message)
                layout_sign.showError()
            } else {
                QToast.show(this, it.message)

            }
        })
    }

    private fun initView() {
        //滑动导航条，也就是底部的线
        val scrollBar =
            DrawableBar(this, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        fiv_sign.setScrollBar(scrollBar)

        //设置导航条标题的选中和非选中颜色
        val selectColor = ContextCompat.getColor(this, R.color.colorAccent)
        val unSelectColor = ContextCompat.getColor(this, R.color.colorSubTitle)
        fiv_sign.onTransitionListener = OnTransitionTextListener().setColor(selectColor, unSelectColor)

        // This is only the starting value; the list observer raises it.
        vp_sign.offscreenPageLimit = 1
        mIndicatorViewPager = IndicatorViewPager(fiv_sign, vp_sign)

        //Indicator和ViewPager关联
        mAdapter = CheckSignViewAdapter(this, supportFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter

        // Retrying shows the loading state again and reloads with the same ID.
        layout_sign.setRetryListener { loadData() }
    }

    companion object {
        /**
         * Starts the screen with the ID extra that initViewAndData reads.
         */
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, CheckSignActivity::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }
}
