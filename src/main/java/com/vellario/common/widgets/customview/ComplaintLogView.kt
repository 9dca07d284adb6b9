/*
 * Shows a list of complaint log entries by connecting a ComplaintLogAdapter to a vertical
 * RecyclerView; callers push data through replaceList.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.R
import com.vellario.common.adapters.ComplaintLogAdapter
import com.vellario.common.beans.ComplaintLogBean
import com.qcloud.qclib.base.BaseLinearLayout

class ComplaintLogView @JvmOverloads constructor(context: Context, attr:AttributeSet?=null, defStyle:Int = 0) : BaseLinearLayout(context,attr,defStyle){
    private var mAdapter:ComplaintLogAdapter? = null
    override fun getViewId() = R.layout.layout_complaint_log

    override fun initViewAndData() {
        mAdapter = ComplaintLogAdapter(mContext)
        findViewById<RecyclerView>(R.id.list_log).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.list_log).adapter = mAdapter
    }

    /**
     * Swaps in the whole list. Before initViewAndData has created the adapter, the call does
     * nothing.
     */
    fun replaceList(list:List<ComplaintLogBean>){
        mAdapter?.replaceList(list)
    }
}
