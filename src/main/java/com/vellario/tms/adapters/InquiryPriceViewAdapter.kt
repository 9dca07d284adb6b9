/*
 * Pairs a tab strip with inquiry pages. Tab titles come from the list set by replaceList, and each
 * page is an InquiryPriceFragment created on first request and then cached in a field. Positions
 * map to fragment statuses in reverse: position 0 gets status 2, position 1 status 1 and position
 * 2 status 0.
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
import com.vellario.tms.ui.workbench.widget.InquiryPriceFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class InquiryPriceViewAdapter(context: Context, fragmentManager: FragmentManager) :
    IndicatorFragmentPagerAdapter(fragmentManager) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list: MutableList<String> = mutableListOf()

    private var mUnInquiryFrg: InquiryPriceFragment? = null
    private var mHasInquiryFrg: InquiryPriceFragment? = null
    private var mHasEndFrg: InquiryPriceFragment? = null

    override fun getCount(): Int = list.size

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var view = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.tab_status, container, false)
        }
        // The cast requires the root of tab_status to be an AppCompatTextView, or it throws
        // ClassCastException.
        val tabView = view as AppCompatTextView
        tabView.text = list[position]
        return tabView
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Any position above 2 falls to the else branch and shares the status-2 fragment with
        // position 0.
        return when (position) {
            2 -> mHasEndFrg ?: InquiryPriceFragment.newInstance(0).also { mHasEndFrg = it }
            1 -> mHasInquiryFrg ?: InquiryPriceFragment.newInstance(1).also { mHasInquiryFrg = it }
            else -> mUnInquiryFrg ?: InquiryPriceFragment.newInstance(2).also { mUnInquiryFrg = it }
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
