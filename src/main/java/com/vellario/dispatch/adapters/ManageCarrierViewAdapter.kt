/*
 * Drives a tabbed pager with carrier, driver and car pages. Tab titles come from a string list set
 * through replaceList, and the page count follows that list, so there are no pages until it is
 * filled. Each page's fragment is created on first request and the same one is reused afterwards.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.dispatch.R
import com.vellario.dispatch.ui.workbench.widget.CarFragment
import com.vellario.dispatch.ui.workbench.widget.CarrierFragment
import com.vellario.dispatch.ui.workbench.widget.DriverFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

import java.util.ArrayList

class ManageCarrierViewAdapter(
        context: Context,
        fragmentManager: FragmentManager
) : IndicatorFragmentPagerAdapter(fragmentManager) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list = ArrayList<String>()

    private var mCarFrg: CarFragment? = null
    private var mDriverFrg: DriverFragment? = null
    private var mCarrierFrg: CarrierFragment? = null

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, tabView: View?, container: ViewGroup): View {
        // A recycled tab view is reused. The layout's root must be an AppCompatTextView, or the
        // cast below throws.
        val view = tabView ?: inflater.inflate(R.layout.tab_dispatch_status, container, false)
        (view as AppCompatTextView).text = list[position]
        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Position 1 is drivers and 2 is cars; 0 and any other position is carriers.
        return when (position) {
            1 -> mDriverFrg ?: DriverFragment().also { mDriverFrg = it }
            2 -> mCarFrg ?: CarFragment().also { mCarFrg = it }
            else -> mCarrierFrg ?: CarrierFragment().also { mCarrierFrg = it }
        }
    }

    fun replaceList(list: List<String>) {
        // An empty list is ignored, so the old titles and page count stay.
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
