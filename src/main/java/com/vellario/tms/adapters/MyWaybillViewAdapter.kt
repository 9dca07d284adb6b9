/*
 * Drives a tabbed pager of the user's waybills. Tab titles come from replaceList, and each tab is
 * a text view showing one title. Pages are three fragments that are created on first request and
 * then kept, so returning to a tab gives back the same instance. The page count follows the number
 * of titles, not the number of fragments.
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
import com.vellario.tms.ui.waybill.widget.MyHasSignFragment
import com.vellario.tms.ui.waybill.widget.MyTransportingFragment
import com.vellario.tms.ui.waybill.widget.MyUnReceiveFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

class MyWaybillViewAdapter(context: Context, fragmentManager: FragmentManager) :
    IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val list = mutableListOf<String>()
    private var mUnReceiveFrg: MyUnReceiveFragment? = null
    private var mTransportingFrg: MyTransportingFragment? = null
    private var mHasSignFrg: MyHasSignFragment? = null
    override fun getCount(): Int = list.size

    override fun getViewForTab(
        position: Int,
        convertView: View?,
        container: ViewGroup
    ): View {
        val view = convertView
            ?: inflater.inflate(R.layout.tab_waybill, container, false)
        // The tab layout's root must be an AppCompatTextView, and a reused convertView is cast the
        // same way.
        view as AppCompatTextView
        view.text = list[position]
        return view
    }

    override fun getFragmentForPage(position: Int): Fragment {
        // Position 1 gives the transporting page and 2 the signed page. Every other position, 0
        // included, gets the one shared unreceived fragment.
        return when (position) {
            1 -> {
                if (null == mTransportingFrg) {
                    mTransportingFrg = MyTransportingFragment()
                }
                mTransportingFrg!!
            }

            2 -> {
                if (null == mHasSignFrg) {
                    mHasSignFrg = MyHasSignFragment()
                }
                mHasSignFrg!!
            }

            else -> {
                if (null == mUnReceiveFrg) {
                    mUnReceiveFrg = MyUnReceiveFragment()
                }
                mUnReceiveFrg!!
            }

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
