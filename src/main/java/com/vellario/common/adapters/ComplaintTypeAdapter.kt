/*
 * Presents complaint types as a single-choice list, where each row shows the type's value, a
 * select icon and a divider. The icon's image level follows isSelect. refreshSelect moves the
 * single isSelect flag from the old choice to the new one, and selectItemId reads back the chosen
 * type's id.
 */
package com.vellario.common.adapters

import android.content.Context

import com.vellario.common.R
import com.vellario.common.beans.ComplaintTypeBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class ComplaintTypeAdapter(context: Context) : CommonRecyclerAdapter<ComplaintTypeBean>(context) {
    override fun getViewId(): Int =
        R.layout.item_of_waybill_complaint_type

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        holder.setText(R.id.tv_name, bean.value)
                .setImageLevel(R.id.iv_select, if (bean.isSelect) 1 else 0)
                .setVisible(R.id.line, position != itemCount - 1)
    }

    fun refreshSelect(position: Int) {
        val lastSelect = lastSelect
        val itemCount = itemCount
        if (lastSelect >= 0 && itemCount > lastSelect) {
            mList[lastSelect].isSelect = false
            replaceItem(mList[lastSelect], lastSelect
            )
        }

        val itemCount1 = itemCount
        // Both indices are range-checked, so an out-of-range position clears the old choice and
        // leaves nothing selected.
        if (position in 0 until itemCount1) {
            mList[position].isSelect = true
            replaceItem(mList[position], position)
        }
    }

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

    /**
     * Id of the first selected type, or null when no type is selected.
     */
    val selectItemId: String?
        get() = mList.find { it.isSelect }?.id
}
