/*
 * Binds TagValueBean rows as a tag and a value, with an optional custom value colour and HTML
 * formatting. No icons or clicks are handled.
 */
package com.vellario.common.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vellario.common.R
import com.vellario.common.beans.TagValueBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.ApiReplaceUtil

/**
 * 左标右值
 */
class TagValueAdapter(context: Context) : CommonRecyclerAdapter<TagValueBean>(context) {

    override fun getViewId(): Int {
        return R.layout.item_of_tag_value
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tvValue = holder.get<AppCompatTextView>(R.id.tv_value)
        val item = mList[position]
        holder.setText(R.id.tv_tag, item.tag)
            .setVisible(R.id.line, position != 0)
        if (item.isOtherColor) {
            tvValue.setTextColor(ContextCompat.getColor(mContext, item.colorRes))
        } else {
            // Every bind sets an explicit colour. Because of that, a recycled row never keeps a
            // previous item's custom colour and no colour cache is needed.
            tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubTitle))
        }
        if (item.isHtml) {
            tvValue.text = ApiReplaceUtil.fromHtml(mContext.getString(item.htmlRes, item.value))
        } else {
            tvValue.text = item.value
        }
    }
}
