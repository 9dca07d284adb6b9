/*
 * Binds TagValueBean rows like the plain tag/value adapter, but adds a divider under every row
 * except the last. Each bind resets the colour, text, icons and listeners, because recycled views
 * keep the previous item's state. The right icon and the value text both forward taps to the
 * holder-click callback.
 */
package com.vellario.common.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vellario.common.R
import com.vellario.common.beans.TagValueBean
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.ApiReplaceUtil

/**
 * 左标右值 有分隔线
 */
class TagRightWithLineAdapter(context: Context) : CommonRecyclerAdapter<TagValueBean>(context) {
    override fun getViewId(): Int {
        return R.layout.item_of_tag_value_right_with_line
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tvValue = holder.get<AppCompatTextView>(R.id.tv_value)
        val ivLeft = holder.get<AppCompatImageView>(R.id.iv_left)
        val ivRight = holder.get<AppCompatImageView>(R.id.iv_right)
        val item = mList[position]
        // The layout's own colours are cached on the view the first time it is bound. Rows tinted
        // by isOtherColor can then be restored when the view is reused.
        val defaultValueColors = (tvValue.getTag(R.id.tv_value) as? ColorStateList)
            ?: tvValue.textColors.also { tvValue.setTag(R.id.tv_value, it) }
        // The divider is hidden only on the last position. With 3 items, rows 0 and 1 show it and
        // row 2 does not.
        holder.setText(R.id.tv_tag, item.tag)
            .setVisible(R.id.line, position != itemCount - 1)
        if (item.isOtherColor) {
            tvValue.setTextColor(ContextCompat.getColor(mContext, item.colorRes))
        } else {
            tvValue.setTextColor(defaultValueColors)
        }
        if (item.isHtml) {
            // The value is placed into the htmlRes format string before the HTML is parsed.
            tvValue.text = ApiReplaceUtil.fromHtml(mContext.getString(item.htmlRes, item.value))
        } else {
            tvValue.text = item.value
        }
        if (item.isLeftIcon) {
            ivLeft.visibility = View.VISIBLE
            if (item.leftIcon != 0) {
                ivLeft.setImageResource(item.leftIcon)
            }
        } else {
            ivLeft.visibility = View.GONE
        }
        // Both listeners are removed before the icon check, so rows without a usable right icon
        // cannot fire a stale item's callback.
        ivRight.setOnClickListener(null)
        tvValue.setOnClickListener(null)
        if (item.isRightIcon) {
            ivRight.visibility = View.VISIBLE
            if (item.rightIcon != 0) {
                ivRight.setImageResource(item.rightIcon)
                ivRight.setOnClickListener {
                    onHolderClick?.onHolderClick(it, item, position)
                }
                // Reports ivRight rather than the text view, so both taps reach the receiver as
                // the same view.
                tvValue.setOnClickListener {
                    onHolderClick?.onHolderClick(ivRight, item, position)
                }
            }

        } else {
            ivRight.visibility = View.GONE
        }
    }
}
