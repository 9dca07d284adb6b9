/*
 * Supplies tab titles and fragments to an indicator-backed view pager for the bill screen. Titles
 * come from replaceList and set the page count. Page 1 is the paid-bills fragment and every other
 * index is the reconciled-bills fragment. Each fragment is made once and then reused.
 */
package com.vellario.client.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.client.R
import com.vellario.client.ui.bill.widget.HasPayFragment
import com.vellario.client.ui.bill.widget.HasReconciliationFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class BillViewAdapter : IndicatorFragmentPagerAdapter {
    private val list: MutableList<String> = mutableListOf()
    private val inflater: LayoutInflater
    /**
     * Created lazily in getFragmentForPage and kept for the adapter's lifetime, so repeated
     * requests return the same instance.
     */
    private var mHasReconciliationFrg: HasReconciliationFragment? = null
    private var mHasPayFrg: HasPayFragment? = null

    constructor(context: Context, fragmentManager: FragmentManager) : super(fragmentManager) {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tab_client_status, container, false)
        }
        // The tab layout's root must be an AppCompatTextView, or this cast throws.
        val textView = convertView as AppCompatTextView
        textView.text = list[position]
        return textView
    }

    override fun getFragmentForPage(position: Int): Fragment {
        if (position != 1) {
            if (mHasReconciliationFrg == null) {
                mHasReconciliationFrg = HasReconciliationFragment()
            }
            return mHasReconciliationFrg!!
        }
        if (mHasPayFrg == null) {
            mHasPayFrg = HasPayFragment()
        }
        return mHasPayFrg!!
    }

    fun replaceList(list: List<String>) {
        // A null or empty list is ignored, leaving the previous titles and page count in place.
        if (!list.isNullOrEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
