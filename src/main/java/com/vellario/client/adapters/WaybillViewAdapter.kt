/*
 * Supplies the tab views and page fragments for a waybill pager. Tab titles come from a list set
 * through replaceList, and each page position maps to one of four status fragments. The page count
 * follows the title list, so no pages exist until a non-empty list is passed in.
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
import com.vellario.client.ui.waybill.widget.HasSignFragment
import com.vellario.client.ui.waybill.widget.TransportingFragment
import com.vellario.client.ui.waybill.widget.UnPickUpFragment
import com.vellario.client.ui.waybill.widget.UnSignFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class WaybillViewAdapter(
    context: Context, fragmentManager: FragmentManager
) : IndicatorFragmentPagerAdapter(fragmentManager) {

    private val inflater = LayoutInflater.from(context)
    private val list = mutableListOf<String>()

    override fun getCount(): Int {
        return list.size
    }

    /**
     * Reuses convertView when given, else inflates the tab layout. The layout's root must be an
     * AppCompatTextView or the cast throws.
     */
    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        val view = convertView
            ?: inflater.inflate(R.layout.tab_client_status, container, false)
        (view as AppCompatTextView).text = list[position]
        return view
    }

    /**
     * Each fragment is created on first request and then kept, so later calls for the same
     * position return the same instance.
     */
    private var mUnReceiveFrg: UnPickUpFragment? = null
    private var mTransportingFrg: TransportingFragment? = null
    private var mUnSignFrg: UnSignFragment? = null
    private var mHasSignFrg: HasSignFragment? = null
    /**
     * Positions 1, 2 and 3 give the transporting, unsigned and signed pages. Position 0 and any
     * other value fall to the un-picked-up page, so position 4 would return that same cached
     * fragment again.
     */
    override fun getFragmentForPage(position: Int): Fragment {
        return when (position) {
            1 -> mTransportingFrg ?: TransportingFragment().also {
                mTransportingFrg = it
            }
            2 -> mUnSignFrg ?: UnSignFragment().also {
                mUnSignFrg = it
            }
            3 -> mHasSignFrg ?: HasSignFragment().also {
                mHasSignFrg = it
            }
            else -> mUnReceiveFrg ?: UnPickUpFragment().also {
                mUnReceiveFrg = it
            }
        }
    }

    /**
     * An empty list is ignored, which leaves the old titles and count in place. Otherwise the
     * titles are replaced and the pager is refreshed.
     */
    fun replaceList(list: List<String>) {
        if (list.isNotEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
