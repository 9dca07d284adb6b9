/*
 * Shows one waybill's delivery notes as swipeable pages under a tab indicator, with loading,
 * content and error states on the surrounding layout. The waybill id arrives through fragment
 * arguments and is handed to the view model, which loads the notes. Its info, list and error
 * LiveData feed the pager adapter and switch the layout state. initView must build the adapter
 * before bindData's observers fire, since every observer writes through mAdapter.
 */
package com.vellario.common.ui.waybill.widget

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.vellario.common.R
import com.vellario.common.adapters.WaybillDeliveryNoteViewAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.ui.waybill.viewmodel.impl.DeliveryNoteVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.fragment_waybill_delivery_note.*

/**
 * 描述：提货单页
 *
 */

class DeliveryNoteFragment : BaseFragment<DeliveryNoteVMImpl>() {
    private var mIndicatorViewPager: IndicatorViewPager? = null
    private var mAdapter: WaybillDeliveryNoteViewAdapter? = null

    companion object {
        /**
         * Stores the id under "WAYBILL_ID", the same key initViewAndData reads back; Android keeps
         * fragment arguments when it recreates the fragment.
         */
        fun newInstance(id: String): DeliveryNoteFragment {
            val fragment = DeliveryNoteFragment()
            val bundle = Bundle()
            bundle.putString("WAYBILL_ID", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_waybill_delivery_note

    override fun initViewModel(): Class<DeliveryNoteVMImpl> {
        return DeliveryNoteVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing argument becomes an empty id, and loadDeliveryNote then runs with it.
        mViewModel?.id = arguments?.getString("WAYBILL_ID") ?: ""
        initView()
    }

    override fun beginLoad() {
        loadData()
    }

    private fun loadData() {
        // The loading view is replaced by content when listValue emits, or by the error page when
        // a handled error arrives.
        layout_delivery_note.showLoading()
        mViewModel?.loadDeliveryNote()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.infoValue?.observe(this, Observer {
            mAdapter?.refreshData(it)
        })
        mViewModel?.listValue?.observe(this, Observer {
            mAdapter?.replaceList(it)
            // Tabs appear only with two or more notes: a list of 1 (or 0) hides the indicator.
            if (it.size > 1) {
                fiv_delivery_note.visibility = View.VISIBLE
            } else {
                fiv_delivery_note.visibility = View.GONE
            }
            // Keeps every note page alive off screen, so 3 notes give a limit of 3 and swiping
            // back reloads none of them.
            vp_delivery_note.offscreenPageLimit = it.size
            layout_delivery_note.showContent()
        })
        mViewModel?.errorValue?.observe(this, Observer {
            // Handled errors take over the page with an error state; other errors only raise a
            // toast and leave the current layout as it is.
            if (it.isHandle) {
                // Only this exact message selects the no-network image; any other text gets the
                // no-data image.
                if (StringUtil.isEquals(it.message, "网络请求失败")) {
                    layout_delivery_note.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_delivery_note.setErrorImage(R.mipmap.icon_no_data)
                }
                layout_delivery_note.setErrorText(it.message)
                layout_delivery_note.showError()
            } else {
                QToast.show(mContext, it.message)
            }
        })
    }

    private fun initView() {
        // mContext!! throws if the fragment has no context at this point.
        fiv_delivery_note.scrollBar = DrawableBar(mContext!!, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        val selectColor = ContextCompat.getColor(mContext!!, R.color.colorAccent)
        val unSelectColor = ContextCompat.getColor(mContext!!, R.color.colorSubTitle)
        fiv_delivery_note.setOnTransitionListener(OnTransitionTextListener().setColor(selectColor, unSelectColor))
        mIndicatorViewPager = IndicatorViewPager(fiv_delivery_note, vp_delivery_note)
        mAdapter = WaybillDeliveryNoteViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
        // Retry runs the same path as the first load, so the loading view shows again.
        layout_delivery_note.setRetryListener(View.OnClickListener {
            loadData()
        })
    }
}
