/*
 * Edits the bill number and goods count of a pickup record in place. refreshData binds a
 * SendBillBean and fills the two fields. Two text watchers then write every edit straight back
 * into that bean, so callers read the results from the bean, not from the view. Edits made before
 * refreshData is first called are not stored.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

import com.vellario.common.R
import com.vellario.common.beans.SendBillBean
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.layout_input_pick_up.view.*

/**
 *@Des: 提货录入组件
 */
class InputPickUpView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun getViewId()=R.layout.layout_input_pick_up
    // The bean that edits are written into. It is null until refreshData runs, and while it is
    // null the watchers have no effect.
    private var currBean: SendBillBean? = null;
    override fun initViewAndData() {
        et_order_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString() ?: ""
                currBean?.sendBillNo = str
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_order_count.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Typing 12.5 stores 12.5 if StringUtil.isMoneyStr accepts it. Any text that it
                // rejects stores 0.0 instead of keeping the previous value.
                val str = s?.toString() ?: "0.00"
                if (StringUtil.isMoneyStr(str)) {
                    currBean?.sendGoodsNum = str.toDouble()
                } else {
                    currBean?.sendGoodsNum = 0.00
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
    fun refreshData(bean: SendBillBean){
        // This must be assigned before the setText calls below. Those calls fire the watchers,
        // which would otherwise write this bean's texts into the bean bound before it.
        currBean=bean
        et_order_number.setText(bean.sendBillNo)
        // Only positive counts are written. For zero or less, the field is cleared.
        if(bean.sendGoodsNum>0){
            et_order_count.setText("${bean.sendGoodsNum}")
        } else {
            et_order_count.setText("")
        }
        tv_order_count_tag.text=mContext.getString(R.string.text_pick_up_count,bean.goodsUnit)

        // When isSee is set, both fields are disabled and the view becomes read-only.
        et_order_number.isEnabled=!bean.isSee
        et_order_count.isEnabled=!bean.isSee
    }
}
