/*
 * Binds each TagValueBean as a row with a tag label, a value text and optional icons on either
 * side. The constructor flag chooses a normal or a small layout. Rows are recycled, so every bind
 * resets the colour, text, icon visibility and click listeners from the current item. Taps on the
 * right icon or on the value both go to the shared holder-click callback.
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
 * 左标右值
 */
class TagRightAdapter(
    context: Context,
    /**
     * 是否使用小样式
     */
    private val isSmall: Boolean = false
) : CommonRecyclerAdapter<TagValueBean>(context) {
    override fun getViewId(): Int {
        // The layout is chosen per adapter instance, so every row in one list has the same size.
        return if (isSmall) R.layout.item_of_tag_value_right_samll else R.layout.item_of_tag_value_right
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tvValue = holder.get<AppCompatTextView>(R.id.tv_value)
        val ivLeft = holder.get<AppCompatImageView>(R.id.iv_left)
        val ivRight = holder.get<AppCompatImageView>(R.id.iv_right)
        val item = mList[position]
        holder.setText(R.id.tv_tag, item.tag)
        // On a view's first bind, its layout text colours are saved as a tag under the value id.
        // Later binds reuse that saved copy, so a row that was tinted for an isOtherColor item
        // gets its original colours back.
        val defaultColors = (tvValue.getTag(R.id.tv_value) as? ColorStateList)
            ?: tvValue.textColors.also { tvValue.setTag(R.id.tv_value, it) }
        if (item.isOtherColor) {
            tvValue.setTextColor(ContextCompat.getColor(mContext, item.colorRes))
        } else {
            tvValue.setTextColor(defaultColors)
        }
        if (item.isHtml) {
            // htmlRes is a format string: value fills its placeholder, then the result is parsed
            // as HTML.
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
        // Clearing the listeners first stops a recycled row from keeping callbacks from an earlier
        // item. This matters when the new item has no right icon or has a rightIcon of 0.
        ivRight.setOnClickListener(null)
        tvValue.setOnClickListener(null)
        if (item.isRightIcon) {
            ivRight.visibility = View.VISIBLE
            if (item.rightIcon != 0) {
                ivRight.setImageResource(item.rightIcon)
                ivRight.setOnClickListener {
                    onHolderClick?.onHolderClick(it, item, position)
                }
                // The right icon is passed as the clicked view, so the receiver treats a tap on
                // the value the same as a tap on the icon.
                tvValue.setOnClickListener {
                    onHolderClick?.onHolderClick(ivRight, item, position)
                }
            }

        } else {
            ivRight.visibility = View.GONE
        }
    }
}
