/*
 * Shows provinces as toggle chips and keeps the choice in each bean's isSelect flag, which is the
 * only selection state. onBindViewHolder draws a selected chip as filled with white text and any
 * other chip as a grey frame. refreshSelect flips one flag and rebinds that item, and the other
 * methods read the flags back.
 */
package com.vellario.tms.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vellario.common.beans.OftenProvinceBean
import com.vellario.tms.R
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class OftenProvinceAdapter(context: Context) :
    CommonRecyclerAdapter<OftenProvinceBean>(context) {
    override fun getViewId() = R.layout.item_of_often_province

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val bean = mList[position]
        val selectArea = holder.get<AppCompatTextView>(R.id.tv_value)
        selectArea.text = bean.areaName
        if (bean.isSelect) {
            selectArea.setBackgroundResource(R.drawable.bg_primary_small_radius)
            selectArea.setTextColor(ContextCompat.getColor(mContext, R.color.white))
        } else {
            selectArea.setBackgroundResource(R.drawable.frame_gray_radius)
            selectArea.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubTitle))
        }
    }

    fun refreshSelect(position: Int) {
        val count = itemCount
        // Out-of-range positions, whether negative or at least itemCount, are ignored rather than
        // thrown.
        if (position >= 0 && count > position) {
            mList[position].isSelect =
                !mList[position].isSelect
            replaceItem(mList[position], position)
        }
    }

    fun getSelectCount(): Int {
        var count = 0
        mList.forEach {
            if (it.isSelect) {
                count++
            }
        }
        return count
    }

    // Codes of the selected provinces, separated by commas
    fun getSelect(): String {
        val selectArea = StringBuffer()
        mList.forEach {
            if (it.isSelect) {
                selectArea.append(it.code).append(",")
            }
        }
        // The trailing comma is cut off. For example, selected codes 11 and 31 build "11,31," and
        // return "11,31". With nothing selected, the buffer stays empty and the else branch is
        // returned as is.
        return if (selectArea.isNotEmpty()) {
            selectArea.delete(selectArea.length - 1, selectArea.length)
                .toString()
        } else {
            ""
        }
    }

    fun isSelect(position: Int): Boolean {
        // Unlike refreshSelect, this does no bounds check, so position must be within mList.
        return mList[position].isSelect
    }

}
