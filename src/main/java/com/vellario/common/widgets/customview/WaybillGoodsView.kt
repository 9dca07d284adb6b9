/*
 * Shows a waybill's goods as a vertical list inside a custom linear layout. initViewAndData
 * creates the adapter and attaches it to the list, so replaceList only reaches the adapter after
 * that setup has run; before then mAdapter is null and the call does nothing.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.R
import com.vellario.common.adapters.WaybillGoodsAdapter
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.qcloud.qclib.base.BaseLinearLayout

import kotlinx.android.synthetic.main.layout_waybill_goods.view.*

/**
 * 运单货物信息
 */

class WaybillGoodsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        BaseLinearLayout(context, attrs, defStyleAttr) {

    private var mAdapter: WaybillGoodsAdapter? = null

    override fun getViewId() = R.layout.layout_waybill_goods

    override fun initViewAndData() {
        mAdapter = WaybillGoodsAdapter(mContext)
        list_goods.layoutManager = LinearLayoutManager(mContext)
        list_goods.adapter = mAdapter
        // A touch on the list is reported as a click of the whole view when the finger lifts.
        // Returning false leaves the event unconsumed, so the list still scrolls and handles its
        // own touches.
        list_goods.setOnTouchListener { view, motionEvent ->
            if (motionEvent.action == MotionEvent.ACTION_UP) {
                onViewClickListener?.onViewClick(view)
            }
            false
        }
    }

    fun replaceList(list: List<ReceiveGoodsInfoBean>?) {
        mAdapter?.replaceList(list)
    }
}
