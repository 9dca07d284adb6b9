/*
 * Feeds a tabbed pager of three waybill page fragments. Tab titles come from the string list given
 * to replaceList, and the page count follows that list, so nothing shows until replaceList gets a
 * non-empty list. Each page position maps to one of three fragments that are built on first
 * request, kept in fields and returned again on later requests.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.tms.R
import com.vellario.tms.ui.waybill.widget.OtherHasSignFragment
import com.vellario.tms.ui.waybill.widget.OtherTransportingFragment
import com.vellario.tms.ui.waybill.widget.OtherUnReceiveFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class OtherWaybillViewAdapter(context: Context, fragmentManager: FragmentManager) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater = LayoutInflater.from(context)
    /**
     * Tab titles; the size of this list is the page count.
     */
    private val list: MutableList<String> = ArrayList()

    private var mTransportingFrg: OtherTransportingFragment? = null
    private var mHasSignFrg: OtherHasSignFragment? = null
    private var mUnReceiveFrg: OtherUnReceiveFragment? = null

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        // A recycled tab is reused as is; a freshly inflated tab_waybill root must be an
        // AppCompatTextView or the cast throws.
        val tab = (convertView ?: inflater.inflate(R.layout.tab_waybill, container, false)) as AppCompatTextView
        tab.text = list[position]
        return tab
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Position 1 gives the transporting page, 2 the signed page, and every other position, 0
        // included, the unreceived page.
        return when (position) {
            1 -> {
                mTransportingFrg ?: OtherTransportingFragment().also { mTransportingFrg = it }
            }
            2 -> {
                mHasSignFrg ?: OtherHasSignFragment().also { mHasSignFrg = it }
            }
            else -> {
                mUnReceiveFrg ?: OtherUnReceiveFragment().also { mUnReceiveFrg = it }
            }
        }
    }

    /**
     * An empty list is ignored, so the previous titles and page count stay.
     */
    fun replaceList(list: List<String>) {
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)

            notifyDataSetChanged()
        }
    }
}
