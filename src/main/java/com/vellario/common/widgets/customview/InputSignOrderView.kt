/*
 * Shows one send bill's order number and lets the user enter received and damaged quantities,
 * writing each edit straight back into the bound SendBillBean. The text watchers are registered
 * once in initViewAndData, and refreshData later points them at a bean and fills the fields.
 * Because setText inside refreshData fires those watchers, each displayed count is also re-derived
 * from the shown text and stored into the bean.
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
import kotlinx.android.synthetic.main.layout_input_sign_order.view.*

class InputSignOrderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseLinearLayout(context, attrs, defStyleAttr) {


    // Bean that receives edits; it is null until refreshData runs, so any typing before binding is
    // ignored by the safe calls.
    private var currBean: SendBillBean? = null

    override fun getViewId(): Int = R.layout.layout_input_sign_order

    override fun initViewAndData() {


        et_sign_count.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString() ?: "0.00"
                if (StringUtil.isMoneyStr(str)) {
                    currBean?.receiveGoodsNum = str.toDouble()
                } else {
                    currBean?.receiveGoodsNum = 0.00
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Same parsing rule as the sign count, but it targets damageGoodsNum.
        et_damage_count.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val str = s?.toString() ?: "0.00"
                if (StringUtil.isMoneyStr(str)) {
                    currBean?.damageGoodsNum = str.toDouble()
                } else {
                    currBean?.damageGoodsNum = 0.00
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun refreshData(bean: SendBillBean) {
        // Set before the setText calls below so the watchers they trigger write into this bean,
        // not into the previously bound one.
        currBean = bean
        bean.let {
            tv_order_number.text = it.sendBillNo
            // Zero counts are only shown in read-only mode
            if (it.receiveGoodsNum > 0){
                // For example, receiveGoodsNum 3.0 shows "3.0", while a zero or negative value in
                // edit mode clears the field.
                et_sign_count.setText(it.receiveGoodsNum.toString())
            }else if (it.isSee){
                et_sign_count.setText(it.receiveGoodsNum.toString())
            }else{
                et_sign_count.setText("")
            }
            if (it.damageGoodsNum > 0){
                et_damage_count.setText(it.damageGoodsNum.toString())
            }else if (it.isSee){
                et_damage_count.setText(it.damageGoodsNum.toString())
            }else{
                et_damage_count.setText("")
            }
            // Both labels are formatted with the bean's goodsUnit.
            tag_sign.text = mContext.getString(R.string.text_sign_count, it.goodsUnit)
            tag_damage.text = mContext.getString(R.string.text_goods_damage, it.goodsUnit)
            // When isSee is true, both fields are display-only.
            et_sign_count.isEnabled = !bean.isSee
            et_damage_count.isEnabled = !bean.isSee
        }
    }


}
