/*
 * Runs the waybill signing screen as tabbed pages, one page per list entry from SignVMImpl. The id
 * comes in through the "ID" extra that openActivity sets, and it is stored in the view model
 * before initView builds the adapter, because the adapter reads that id when it is constructed.
 * Each list update refills the pager and can jump to a tab index that the view model published
 * earlier. A handled error replaces the content with an error state, and any other error only
 * shows a toast.
 */
package com.vellario.receive.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.receive.R
import com.vellario.receive.adapters.SignWaybillViewAdapter
import com.vellario.receive.ui.waybill.viewmodel.impl.SignVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar

import kotlinx.android.synthetic.main.activity_receive_sign_waybill.*

/**
 *
 * description： 签收运单
 *
 */
class SignActivity : BaseActivity<SignVMImpl>() {
    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: SignWaybillViewAdapter? = null

    // A value of -1 means no tab is waiting. The select-index observer sets it, and the next list
    // update that can show that index uses it up.
    private var currIndex: Int = -1


    override fun getLayoutId(): Int {
        return R.layout.activity_receive_sign_waybill
    }

    override fun initViewModel(): Class<SignVMImpl> {
        return SignVMImpl::class.java
    }

    override fun initViewAndData() {
        // Has to run before initView, since the adapter is built from getId, and a missing extra
        // becomes an empty string.
        getMViewModel()?.setId(intent?.getStringExtra("ID") ?: "")
        initView()
        loadData()
    }

    private fun loadData() {
        // Loading stays on screen until the list observer calls showContent or a handled error
        // calls showError.
        layout_sign.showLoading()
        getMViewModel()?.loadData()
    }

    override fun bindData() {
        super.bindData()
        getMViewModel()?.getListValue()?.observe(this, Observer {
            mAdapter?.replaceList(it)
            // The indicator is hidden when there is only one page or none.
            if (it.size > 1) {
                fiv_sign.visibility = View.VISIBLE
            } else {
                fiv_sign.visibility = View.GONE
            }
            // Raises the limit to the page count, so with 3 pages every page stays loaded.
            vp_sign.offscreenPageLimit = it.size
            layout_sign.showContent()

            // With currIndex 2 and 3 pages, the pager jumps to tab 2 without animation and the
            // index resets to -1. With only 2 pages the index is kept for a later update.
            if (currIndex in 0 until it.size) {
                fiv_sign.setCurrentItem(currIndex, false)
                currIndex = -1
            }
        })

        getMViewModel()?.getErrorValue()?.observe(this, Observer {
            if (it.isHandle) {
                // Only this exact message gets the no-network image, and every other handled
                // message gets the no-data image.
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

        // An index that arrives after a list is applied only when the next list arrives.
        getMViewModel()?.getSelectIndex()?.observe(this, Observer {
            currIndex = it
        })
    }

    private fun initView() {
        fiv_sign.setScrollBar(DrawableBar(this, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM))

        val selectColor = ContextCompat.getColor(this, R.color.colorAccent)
        val unselectColor = ContextCompat.getColor(this, R.color.colorSubTitle)
        fiv_sign.setOnTransitionListener(OnTransitionTextListener().setColor(selectColor, unselectColor))
        // A starting value that the first list update replaces with the page count.
        vp_sign.offscreenPageLimit = 1
        mIndicatorViewPager = IndicatorViewPager(fiv_sign, vp_sign)
        val adapter = SignWaybillViewAdapter(this, supportFragmentManager, getMViewModel()?.getId() ?: "")
        mAdapter = adapter
        mIndicatorViewPager?.setAdapter(adapter)

        // Retry goes through loadData, so the loading state appears again.
        layout_sign.setRetryListener {
            loadData()
        }

    }

    companion object {
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, SignActivity::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }
}
