/*
 * Shows pick-up information for one record as swipeable pages under a tab indicator. The id from
 * openActivity goes into the view model. initView then wires the indicator, pager and adapter
 * before loadData shows the loading state and asks for data. listValue fills the adapter and shows
 * the content, while errorValue either shows an error page or a toast.
 */
package com.vellario.common.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.common.R
import com.vellario.common.adapters.CheckPickUpViewAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.waybill.viewmodel.impl.CheckPickUpVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.activity_check_waybill_pick_up.*

/**
 * 查看揽货信息
 */
class CheckPickUpActivity : BaseActivity<CheckPickUpVMImpl>() {

    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: CheckPickUpViewAdapter? = null

    companion object {
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, CheckPickUpActivity::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_check_waybill_pick_up

    override fun initViewModel(): Class<CheckPickUpVMImpl> = CheckPickUpVMImpl::class.java

    override fun initViewAndData() {
        // This is set before loadData so that the fetch has the id, and a missing extra becomes an
        // empty string.
        mViewModel?.id = intent.getStringExtra("ID") ?: ""
        initView()
        loadData()
    }

    private fun loadData() {
        layout_pick_up.showLoading()
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer {
            mAdapter?.replaceList(it)
            // With one page or none the tab strip is hidden. For example, 3 items show it and 1
            // item hides it.
            if (it.size > 1) {
                fiv_pick_up.visibility = View.VISIBLE
            } else {
                fiv_pick_up.visibility = View.GONE
            }
            // Keeps up to it.size pages on each side of the current one, so every page stays built
            // while swiping.
            vp_pick_up.offscreenPageLimit = it.size
            layout_pick_up.showContent()
        })
        mViewModel?.errorValue?.observe(this, Observer {
            // Handled errors replace the page with an error view. Other errors leave the content
            // as it is and only show a toast.
            if (it.isHandle) {
                // Only this exact message text selects the no-network image, and any other text
                // gets the no-data image.
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    layout_pick_up.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_pick_up.setErrorImage(R.mipmap.icon_no_data)
                }
                layout_pick_up.setErrorText(it.message)
                layout_pick_up.showError()
            } else {
                QToast.show(this, it.message)
            }
        })
    }

    private fun initView() {
        fiv_pick_up.setScrollBar(DrawableBar(this, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM))
        val selectColor = ContextCompat.getColor(this, R.color.colorAccent)
        val unselectColor = ContextCompat.getColor(this, R.color.colorSubTitle)
        fiv_pick_up.onTransitionListener = OnTransitionTextListener().setColor(selectColor, unselectColor)
        vp_pick_up.offscreenPageLimit = 1
        mIndicatorViewPager = IndicatorViewPager(fiv_pick_up, vp_pick_up)
        mAdapter = CheckPickUpViewAdapter(this, supportFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
        // A retry runs the same loading path, so the loading state shows again.
        layout_pick_up.setRetryListener {
            loadData()
        }
    }
}
