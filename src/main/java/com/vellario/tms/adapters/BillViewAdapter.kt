/*
 * Supplies the tab views and fragments for a four-page bill pager. The tab titles come from
 * replaceList, and the page count equals the number of titles. Each page index maps to one lazily
 * created fragment that is cached in a field, so repeated requests for a page return the same
 * instance for the adapter's lifetime.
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
import com.vellario.tms.ui.bill.widget.EstimateFreightFragment
import com.vellario.tms.ui.bill.widget.HasCollectFragment
import com.vellario.tms.ui.bill.widget.HasReconciliationFragment
import com.vellario.tms.ui.bill.widget.UnReconciliationFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class BillViewAdapter(context: Context, fm: FragmentManager) : IndicatorFragmentPagerAdapter(fm) {

    private var inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Holds the tab titles, and its size drives getCount, so no pages exist until replaceList is
     * given a non-empty list.
     */
    private var list = mutableListOf<String>()

    /**
     * Each fragment is created on first request and kept in its field afterwards.
     */
    private var mEstimateFreightFrg: EstimateFreightFragment? = null
    private var mUnReconciliationFrg: UnReconciliationFragment? = null
    private var mHasReconciliationFrg: HasReconciliationFragment? = null
    private var mHasCollectFrg: HasCollectFragment? = null

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        // A recycled tab view is reused, and only a null one is inflated.
        var view = convertView
        if (view == null) {
            view = inflater.inflate(R.layout.tab_status, container, false)
        }
        (view as AppCompatTextView).text = list[position]
        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Position 1 is unreconciled, 2 is reconciled and 3 is collected. For example, position 0
        // or position 5 both reach else and get the estimate-freight fragment.
        return when (position) {
            1 -> {
                if (mUnReconciliationFrg == null) {
                    mUnReconciliationFrg = UnReconciliationFragment()
                }
                mUnReconciliationFrg!!
            }
            2 -> {
                if (mHasReconciliationFrg == null) {
                    mHasReconciliationFrg = HasReconciliationFragment()
                }
                mHasReconciliationFrg!!
            }
            3 -> {
                if (mHasCollectFrg == null) {
                    mHasCollectFrg = HasCollectFragment()
                }
                mHasCollectFrg!!
            }
            else -> {
                if (mEstimateFreightFrg == null) {
                    mEstimateFreightFrg = EstimateFreightFragment()
                }
                mEstimateFreightFrg!!
            }
        }
    }

    fun replaceList(list: List<String>) {
        // An empty list is ignored, so the previous titles and page count stay in place.
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
