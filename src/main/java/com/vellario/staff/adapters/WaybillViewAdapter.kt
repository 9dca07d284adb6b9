/*
 * Drives a four-page waybill pager with tab indicators. Tab titles come from a string list
 * supplied through replaceList, and the page count equals that list's size. Fragments are created
 * lazily on first request and cached per position, so the same instance is returned on later
 * calls.
 */
package com.vellario.staff.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.vellario.staff.R
import com.vellario.staff.ui.waybill.widget.HasSignFragment
import com.vellario.staff.ui.waybill.widget.TransportingFragment
import com.vellario.staff.ui.waybill.widget.UnPickUpFragment
import com.vellario.staff.ui.waybill.widget.UnSignFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class WaybillViewAdapter(
        context: Context, fragmentManager: FragmentManager
) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater = LayoutInflater.from(context)
    /**
     * Tab titles; the count and the tab texts both read from this list.
     */
    private val list = mutableListOf<String>()
    /**
     * Cached page fragments, null until their position is first requested.
     */
    private var mUnPickUpFrg: UnPickUpFragment? = null
    private var mTransportingFrg: TransportingFragment? = null
    private var mUnSignFrg: UnSignFragment? = null
    private var mHasSignFrg: HasSignFragment? = null

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        // Recycles convertView when given. The cast below assumes the root of tab_common is an
        // AppCompatTextView.
        val view = convertView ?: inflater.inflate(R.layout.tab_common, container, false)
        (view as AppCompatTextView).text = list[position]

        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Position 1 is transporting, 2 is un-sign and 3 is signed; 0 and any other value map to
        // the un-pick-up page.
        when (position) {
            1 -> {
                if (mTransportingFrg== null) mTransportingFrg = TransportingFragment()
                return mTransportingFrg!!
            }
            2 -> {
                if (mUnSignFrg == null) mUnSignFrg = UnSignFragment()
                return mUnSignFrg!!
            }
            3 -> {
                if (mHasSignFrg== null) mHasSignFrg = HasSignFragment()
                return mHasSignFrg!!
            }
            else -> {
                if (mUnPickUpFrg == null) mUnPickUpFrg = UnPickUpFragment()
                return mUnPickUpFrg!!
            }
        }
    }

    fun replaceList(list: List<String>) {
        // An empty list is ignored, so the old titles stay and no refresh happens.
        list.run {
            if (isNotEmpty()) {
                this@WaybillViewAdapter.list.clear()
                this@WaybillViewAdapter.list.addAll(list)
                // Tells the pager that the count and tab texts have changed.
                notifyDataSetChanged()
            }
        }
    }
}
