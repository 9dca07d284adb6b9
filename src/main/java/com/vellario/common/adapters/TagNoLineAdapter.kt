/*
 * Binds TagValueBean rows as tag and value text. The value's color and its HTML formatting come
 * from flags on the bean.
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
 *
 * description：key value 的适配器
 */
class TagNoLineAdapter(context: Context): CommonRecyclerAdapter<TagValueBean>(context) {

    override fun getViewId(): Int = R.layout.item_of_tag_no_line

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tvValue = holder.get<AppCompatTextView>(R.id.tv_value)
        val bean = mList[position]
        holder.setText(R.id.tv_tag, bean.tag)
          .setText(R.id.tv_value, bean.value)

        // Color is set in both branches so a recycled view does not keep a custom color from an
        // earlier bean. colorRes is read only when isOtherColor is set.
        if (bean.isOtherColor) {
            tvValue.setTextColor(ContextCompat.getColor(mContext, bean.colorRes))
        } else {
            tvValue.setTextColor(ContextCompat.getColor(mContext, R.color.colorSubTitle))
        }
        // For HTML beans, the value is put into the htmlRes format string and the result is parsed
        // as HTML. For example, a resource with one %s placeholder receives bean.value there.
        if (bean.isHtml) {
            tvValue.text = ApiReplaceUtil.fromHtml(mContext.getString(bean.htmlRes, bean.value))
        } else {
            tvValue.text = bean.value
        }
    }

}
