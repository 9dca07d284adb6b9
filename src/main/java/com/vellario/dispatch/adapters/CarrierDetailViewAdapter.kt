/*
 * Pager adapter for carrier detail tabs, where each CarrierManagerBean gives one tab label and one
 * page. Position 1 gets a CarrierCarFragment, and every other position gets the
 * CarrierDriverFragment. Each fragment is created once and then cached. The bean's id is passed
 * only when a fragment is created, so the tabs and pages follow whatever replaceList last loaded.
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
import com.vellario.dispatch.beans.CarrierManagerBean
import com.vellario.dispatch.ui.workbench.widget.CarrierCarFragment
import com.vellario.dispatch.ui.workbench.widget.CarrierDriverFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class CarrierDetailViewAdapter(context: Context, fragmentManager: FragmentManager)
    : IndicatorFragmentPagerAdapter(fragmentManager) {

    /**
     * These are cached for the adapter's lifetime; once created, they are never rebuilt, even
     * after replaceList.
     */
    private var mCarFrg: CarrierCarFragment? = null
    private var mDriverFrg: CarrierDriverFragment? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list = mutableListOf<CarrierManagerBean>()

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        // Reuses convertView when given. The cast relies on tab_dispatch_status having an
        // AppCompatTextView as its root.
        val convertView = convertView ?: inflater.inflate(R.layout.tab_dispatch_status, container, false)
        val item = list[position]
        (convertView as AppCompatTextView).text = item.name
        return convertView
    }

    /**
     * Position 1 returns the car fragment, and 0 or any other position returns the same driver
     * fragment instance. For example, with three tabs, positions 0 and 2 both return mDriverFrg,
     * built with list[0].id. A null id becomes an empty string.
     */
    override fun getFragmentForPage(position: Int): Fragment {
        return when (position) {
            1 -> {
                if (mCarFrg == null) {
                    mCarFrg = CarrierCarFragment.newInstance(list[position].id ?: "")
                }
                mCarFrg!!
            }
            else -> {
                if (mDriverFrg == null) {
                    mDriverFrg = CarrierDriverFragment.newInstance(list[position].id
                            ?: "")
                }
                mDriverFrg!!
            }
        }
    }

    /**
     * An empty list is ignored, so the previous tabs stay and no notify happens. A non-empty list
     * replaces the contents and refreshes the tabs.
     */
    fun replaceList(list: List<CarrierManagerBean>) {
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
