/*
 * Drives the tabbed pager of the bill detail screen, taking tab labels from a title list the
 * caller supplies and building one fragment per page from the same bill. getCount returns the
 * title list size, so no pages appear until replaceList has been called with titles. Position 1
 * maps to the included waybills page, position 2 to the collection records page, and any other
 * position to the bill info page.
 */
package com.vellario.tms.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.common.beans.BillCollectVOBean
import com.vellario.tms.R
import com.vellario.tms.ui.bill.widget.CollectRecordFragment
import com.vellario.tms.ui.bill.widget.IncludeWaybillFragment
import com.vellario.tms.ui.bill.widget.InfoFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

/**
 * @description : 账单详情页
 */
class BillDetailViewAdapter(context: Context, fragmentManager: FragmentManager, private val info: BillCollectVOBean) : IndicatorFragmentPagerAdapter(fragmentManager) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list = mutableListOf<String>()
    /**
     * Each page fragment is created on first request and cached, so later requests for the same
     * position return the same instance.
     */
    private var mInfoFrg: InfoFragment? = null
    private var mCollectRecordFrg: CollectRecordFragment? = null
    private var mIncludeWaybillFrg: IncludeWaybillFragment? = null

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View? {
        var convertView = convertView
        // A recycled tab view is reused when one is passed in; otherwise tab_status is inflated,
        // and its root must be an AppCompatTextView for the cast below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tab_status, container, false)
        }
        val textVIew = convertView as AppCompatTextView
        textVIew.text = list[position]
        return textVIew
    }

    override fun getFragmentForPage(position: Int): Fragment {
        return when (position) {
            1 -> {
                if (mIncludeWaybillFrg == null) {
                    // A missing bill id is passed on as an empty string, as it is for the
                    // collection records page.
                    mIncludeWaybillFrg = IncludeWaybillFragment.newInstance(info.id ?: "")
                }
                mIncludeWaybillFrg!!
            }
            2 -> {
                if (mCollectRecordFrg == null) {
                    mCollectRecordFrg = CollectRecordFragment.newInstance(info.id ?: "")
                }
                mCollectRecordFrg!!
            }
            else -> {
                if (mInfoFrg == null) {
                    mInfoFrg = InfoFragment.newInstance(info)
                }
                mInfoFrg!!
            }
        }
    }

    fun replaceList(list: List<String>) {
        // An empty list is ignored, so the existing tabs stay instead of being cleared.
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }

}
