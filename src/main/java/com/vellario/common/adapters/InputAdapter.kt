/*
 * Binds each InputBean to a form row whose tag, required star, right icon, error tip and separator
 * follow the bean's flags. A type of 1 shows the read-only value text, and a type of 2 shows an
 * InputView that gets the bean and the shared focus listener. For clickable beans, taps on the
 * value or icon go to onHolderClick. getItemByIndex looks a bean up by its own index field.
 */
package com.vellario.common.adapters

import android.content.Context
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.R
import com.vellario.common.beans.InputBean
import com.vellario.common.widgets.customview.InputView
import com.qcloud.qclib.adapter.recyclerview.BaseViewHolder
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil

/**
 * 输入适配器
 */
class InputAdapter(context: Context): CommonRecyclerAdapter<InputBean>(context) {

    var onInputViewFocusListener: InputView.OnInputViewFocusListener? = null
        @JvmName("assignOnInputViewFocusListener") set

    fun setOnInputViewFocusListener(listener: InputView.OnInputViewFocusListener?) {
        onInputViewFocusListener = listener
    }

    override fun getViewId(): Int = R.layout.item_of_input

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val tvValue = holder.get<AppCompatTextView>(R.id.tv_value)
        val layoutInput = holder.get<InputView>(R.id.layout_input)
        val bean = mList[position]
        tvValue.hint = bean.hint
        // The separator is hidden only on the last row when it has no error. For example, with 3
        // items, position 2 shows it only if its error is not blank.
        holder.setText(R.id.tv_tag, bean.tag)
            .setVisible(R.id.tv_value, bean.type == 1)
            .setVisible(R.id.layout_input, bean.type == 2)
            .setVisible(R.id.tv_star, bean.isStar)
            .setVisible(R.id.iv_icon, bean.isRight)
            .setVisible(R.id.line, position != itemCount - 1 || (position == itemCount - 1 && StringUtil.isNotBlank(bean.error)))
            .setVisible(R.id.tv_tip, StringUtil.isNotBlank(bean.error))
            .setText(R.id.tv_tip, bean.error)

        if (bean.type == 2) {
            layoutInput.bindData(bean, position)
            layoutInput.onInputViewFocusListener = onInputViewFocusListener
        } else {
            tvValue.text = bean.value
        }
        // Both branches set the listeners because holders are recycled. Without clearing, a row
        // could keep a click handler from an earlier clickable bean.
        if (bean.isClick) {
            holder.get<AppCompatImageView>(R.id.iv_icon).setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
            tvValue.setOnClickListener {
                onHolderClick?.onHolderClick(it, bean, position)
            }
        } else {
            holder.get<AppCompatImageView>(R.id.iv_icon).setOnClickListener(null)
            tvValue.setOnClickListener(null)
        }
    }

    /**
     * Linear scan that returns the first bean whose index field matches, or null when none does.
     * The match uses the bean's index, not its position in mList.
     */
    fun getItemByIndex(index: Int): InputBean? {
        for (bean in mList) {
            if (bean.index == index) {
                return bean
            }
        }
        return null
    }
}
