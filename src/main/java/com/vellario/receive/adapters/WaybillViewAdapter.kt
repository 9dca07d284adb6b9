/*
 * Drives a tabbed pager with three fixed pages. Tab views show titles from list, and each page
 * position maps to one fragment that is built on first request and then reused for the adapter's
 * life. The page count follows the title list, so nothing shows until replaceList supplies titles,
 * and any titles beyond three would all reuse the transporting fragment.
 */
package com.vellario.receive.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.vellario.receive.R
import com.vellario.receive.ui.waybill.widget.HasSignFragment
import com.vellario.receive.ui.waybill.widget.TransportingFragment
import com.vellario.receive.ui.waybill.widget.UnSignFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class WaybillViewAdapter(
        context: Context,
        fragmentManager: FragmentManager
) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list = arrayListOf<String>()
    private var mTransportingFrg: TransportingFragment? = null
    private var mUnSignFrg: UnSignFragment? = null
    private var mHasSignFrg: HasSignFragment? = null


    override fun getCount(): Int = list.size


    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var tabView = convertView
        if (tabView == null) {
            tabView = inflater.inflate(R.layout.tab_common, container, false)
        }
        // The cast requires the root of tab_common to be an AppCompatTextView. A recycled
        // convertView is reused without inflating again.
        val tv = tabView as AppCompatTextView
        tv.text = list[position]
        return tv
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Position 1 is the unsigned page and 2 is the signed page. Position 0, or any other
        // index, falls to the transporting page.
        return when (position) {
            1 -> {
                if (mUnSignFrg == null) {
                    mUnSignFrg = UnSignFragment()
                }
                mUnSignFrg!!
            }
            2 -> {
                if (mHasSignFrg == null) {
                    mHasSignFrg = HasSignFragment()
                }
                mHasSignFrg!!
            }
            else -> {
                if (mTransportingFrg == null) {
                    mTransportingFrg = TransportingFragment()
                }
                mTransportingFrg!!
            }
        }
    }

    fun replaceList(list: List<String>) {
        // An empty list is ignored, so the existing titles and page count stay as they were.
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
