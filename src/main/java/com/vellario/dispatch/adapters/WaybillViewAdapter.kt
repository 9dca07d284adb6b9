/*
 * Pager adapter that turns a list of WaybillStatus values into tabs and status pages. replaceList
 * fills the list and notifies the pager, getCount follows its size, and getViewForTab labels each
 * tab with the matching status value. getFragmentForPage instead picks a fragment by fixed
 * position (0 to 3), so tab labels match their pages only when the list is given in that same
 * order.
 */
package com.vellario.dispatch.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.vellario.common.enums.WaybillStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.waybill.widget.OtherFragment
import com.vellario.dispatch.ui.waybill.widget.TransportingFragment
import com.vellario.dispatch.ui.waybill.widget.UnPickUpFragment
import com.vellario.dispatch.ui.waybill.widget.UnReceiveFragment
import com.qcloud.qclib.widget.viewpager.adapter.IndicatorFragmentPagerAdapter

/**
 * 功能描述:运单状态分页适配器
 */
 class WaybillViewAdapter(context: Context, fragmentManager : FragmentManager) : IndicatorFragmentPagerAdapter(fragmentManager) {
    private val inflater: LayoutInflater
    private val list = ArrayList<WaybillStatus>()

    /**
     * Each page fragment is created lazily on first request and then cached, so repeated calls for
     * a position return the same instance.
     */
    private var mUnReceiveFrg: UnReceiveFragment? = null
    private var mUnPickUpFrg: UnPickUpFragment? = null
    private var mTransportingFrg: TransportingFragment? = null
    private var mOtherFrg: OtherFragment? = null;

    init {
        inflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
        var v = convertView
        // A recycled convertView is reused as is. The inflated tab layout's root must be an
        // AppCompatTextView, or the cast below throws ClassCastException.
        if (convertView == null) {
            v = inflater.inflate(R.layout.tab_dispatch_status, container, false)
        }
        val tv = v as AppCompatTextView;
        tv.setText(list.get(position).value)
        return tv
    }

    override fun getFragmentForPage(position: Int): Fragment {
        when (position){
            0->{
                if (mUnReceiveFrg == null){
                    mUnReceiveFrg = UnReceiveFragment();
                }
                return mUnReceiveFrg!!;
            };
            1->{
                if (mUnPickUpFrg == null){
                    mUnPickUpFrg = UnPickUpFragment();
                }
                return mUnPickUpFrg!!;
            };
            2->{
                if (mTransportingFrg == null){
                    mTransportingFrg = TransportingFragment();
                }
                return mTransportingFrg!!;
            };
            3->{
                if (mOtherFrg == null){
                    mOtherFrg = OtherFragment();
                }
                return mOtherFrg!!;
            };
        }
        // Any position outside 0..3, for example 4 or -1, falls through to here and gets the same
        // cached instance as position 0.
        if (mUnReceiveFrg == null){
            mUnReceiveFrg = UnReceiveFragment();
        }
        return mUnReceiveFrg!!;
    }

    fun replaceList(list: List<WaybillStatus>) {
        // An empty list is ignored: the previous tabs stay and no change notification is sent.
        if (!list.isEmpty()) {
            this.list.clear()
            this.list.addAll(list)
            notifyDataSetChanged()
        }
    }
}
