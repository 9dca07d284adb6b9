/*
 * Keeps a single-choice list of car lengths. Each row shows a bean's value with a length suffix,
 * styled filled when isSelect is true and outlined otherwise. refreshSelect clears the earliest
 * selected bean through cleanSelect, then marks the new position, and getSelect reads the choice
 * back.
 */
package com.vellario.tms.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vellario.common.beans.CarLengthBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class CarLengthAdapter(context: Context) : CommonRecyclerAdapter<CarLengthBean>(context) {
    override fun getViewId(): Int = R.layout.item_of_car_length

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]

        val tvValue = holder.get<AppCompatTextView>(R.id.tv_value)

        // For a value of "4.2" this yields "4.2米".
        tvValue.text = String.format("%s米", bean.value)
        if (bean.isSelect) {
            tvValue.setBackgroundResource(R.drawable.bg_primary_small_radius)
            tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        } else {
            tvValue.setBackgroundResource(R.drawable.frame_gray_radius)
            tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubTitle))
        }
    }

    fun refreshSelect(position: Int) {
        cleanSelect()

        val count = itemCount
        // An out-of-range position, including -1, still leaves the earlier choice cleared, so such
        // a call acts as a plain deselect.
        if (position < 0 || count <= position) {
            return
        }
        mList[position].isSelect = true

        replaceItem(mList[position], position)
    }

    /**
     * Despite its name, this returns the lowest selected index, or -1 when nothing is selected;
     * cleanSelect therefore clears only that one bean.
     */
    private fun getLastSelect(): Int {
        for (i in mList.indices) {
            if (mList[i].isSelect) {
                return i
            }
        }

        return -1
    }

    fun getSelect(): CarLengthBean? {
        for (bean in mList) {
            if (bean.isSelect) {
                return bean
            }
        }

        return null
    }

    fun cleanSelect() {
        val lastSelect = getLastSelect()
        val count = itemCount

        if (lastSelect < 0 || count <= lastSelect) {
            return
        }
        mList[lastSelect].isSelect = false

        replaceItem(mList[lastSelect], lastSelect)
    }
}
