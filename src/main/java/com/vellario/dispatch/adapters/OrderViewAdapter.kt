/*
 * Supplies the tab views and pages for an indicator pager over order statuses. The tab count
 * equals the size of the status list set through replaceList, and each tab shows that status's
 * value text. Pages are chosen by position alone: 1 gives HasDispatchFragment, 2 gives
 * OtherFragment, and any other position gives UnDispatchFragment. Each fragment is created on
 * first request and cached in its field, so later requests return the same instance.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.common.enums.OrderStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.order.widget.HasDispatchFragment
import com.vellario.dispatch.ui.order.widget.OtherFragment
import com.vellario.dispatch.ui.order.widget.UnDispatchFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class OrderViewAdapter(context: Context, fragmentManager: FragmentManager) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private var mUnDispatchFrg: UnDispatchFragment? = null
    private var mHasDispatchFrg: HasDispatchFragment? = null
    private var mOtherFrg: OtherFragment? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The order of statuses must match the fixed page positions in getFragmentForPage, or tab
     * labels and pages will not line up.
     */
    private val list = mutableListOf<OrderStatus>()

    override fun getCount(): Int = list.size

    /**
     * A recycled convertView is reused as it is; the layout's root must be an AppCompatTextView,
     * because of the cast below.
     */
    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var view: View? = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.tab_dispatch_status, container, false)
        }
        val tvName = view as AppCompatTextView
        tvName.text = list[position].value
        return tvName
    }

    override fun getFragmentForPage(position: Int): Fragment {
        return when (position) {
            1 -> if (mHasDispatchFrg == null) {
                HasDispatchFragment().also {
                    mHasDispatchFrg = it
                }
            } else mHasDispatchFrg!!
            2 -> if (mOtherFrg == null) {
                OtherFragment().also {
                    mOtherFrg = it
                }
            } else mOtherFrg!!
            else -> if (mUnDispatchFrg == null) {
                UnDispatchFragment().also {
                    mUnDispatchFrg = it
                }
            } else mUnDispatchFrg!!
        }
    }

    /**
     * An empty list is ignored and the previous tabs stay; a non-empty list replaces the contents
     * and refreshes the pager.
     */
    fun replaceList(list: List<OrderStatus>) {
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
