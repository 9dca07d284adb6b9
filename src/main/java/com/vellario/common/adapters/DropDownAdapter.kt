/*
 * Backs a drop-down list of KeyValueBean options and shows each value as plain text. The selection
 * is kept only in the beans' isSelect flags and is not drawn here. refreshSelect moves that flag
 * from the previous choice to the given position.
 */
package com.vellario.common.adapters

import android.content.Context
import android.widget.TextView

import com.vellario.common.R
import com.vellario.common.beans.KeyValueBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class DropDownAdapter(context: Context) : CommonRecyclerAdapter<KeyValueBean>(context) {
    override fun getViewId(): Int =
        R.layout.item_of_drop_down

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        val tv = holder.get<TextView>(R.id.tv_value)

        tv.text = bean.value
    }

    fun refreshSelect(position: Int) {
        val lastSelect = lastSelect
        // On an empty list the range is 0..-1, which contains nothing, so both branches are
        // skipped.
        if (lastSelect in 0..(mList.size - 1)) {
            mList[lastSelect].isSelect = false
            replaceBean(lastSelect, mList[lastSelect])
        }
        if (position in 0..(mList.size - 1)) {
            mList[position].isSelect = true
            replaceBean(position, mList[position])
        }
    }

    /**
     * First flagged index, or -1 if no option is selected.
     */
    private val lastSelect: Int
        get() {
            val size = mList.size
            for (i in 0 until size) {
                if (mList[i].isSelect) {
                    return i
                }
            }
            return -1
        }
}
