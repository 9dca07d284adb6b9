/*
 * Lists area names in a recycler view and tracks a single selected area through each bean's
 * isSelect flag. refreshSelect finds the previously flagged bean through selectIndex, clears it,
 * flags the new one, and hands both beans to replaceBean at their indices.
 */
package com.vellario.common.adapters

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.R
import com.vellario.common.beans.AreaBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class CityAdapter(context: Context) : CommonRecyclerAdapter<AreaBean>(context) {
    override fun getViewId(): Int =
        R.layout.item_of_area

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tv = holder.get<AppCompatTextView>(R.id.tv_value)

        val bean = mList[position]
        tv.text = bean.name
        // The selected area's text view is disabled, so it renders in its disabled state while the
        // others stay enabled.
        tv.isEnabled = !bean.isSelect
    }

    fun refreshSelect(position: Int) {
        val lastSelect = selectIndex
        if (lastSelect != -1) {
            mList[lastSelect].isSelect = false
            replaceBean(lastSelect, mList[lastSelect])
        }
        mList[position].isSelect = true
        replaceBean(position, mList[position])
    }

    /**
     * Index of the first bean with isSelect set, or -1 when none is set.
     */
    private val selectIndex: Int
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
