/*
 * Lists KeyValueBean values as single text rows and tracks one selection through each bean's
 * isSelect flag. refreshSelect clears the first selected bean, marks the bean at the new position,
 * and passes each changed bean to replaceBean.
 */
package com.vellario.common.adapters

import android.content.Context
import android.widget.TextView
import com.vellario.common.R
import com.vellario.common.beans.KeyValueBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 *
 * description：key value 的适配器
 */
class KeyValueAdapter(context: Context): CommonRecyclerAdapter<KeyValueBean>(context) {

    override fun getViewId(): Int = R.layout.item_of_key_value

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        val tvValue = holder.get<TextView>(R.id.tv_value)
        tvValue.text = bean.value
    }

    /**
     * Out-of-range positions are ignored, so passing -1 only clears the current selection. For
     * example, with 3 items, refreshSelect(5) clears without selecting anything.
     */
    fun refreshSelect(position: Int) {
        val lastSelect = getLastSelect()
        if (lastSelect > -1 && lastSelect < mList.size) {
            mList[lastSelect].isSelect = false
            replaceBean(lastSelect, mList[lastSelect])
        }
        if (position > -1 && position < mList.size) {
            mList[position].isSelect = true
            replaceBean(position, mList[position])
        }
    }

    /**
     * Returns the first index whose bean has isSelect set, or -1 when none is selected or the list
     * is empty.
     */
    private fun getLastSelect(): Int {
        for (index in 0 until mList.size) {
            if (mList[index].isSelect) {
                return index
            }
        }
        return -1
    }
}
