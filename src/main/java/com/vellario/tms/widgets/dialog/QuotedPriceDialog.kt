package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.utils.StringUtil

/**
 * 竞价报价
 */
class QuotedPriceDialog(context: Context) : CommonDialog(context) {

    //     货物报价
    var price = ""

    override fun getViewId(): Int {
        return R.layout.dialog_quoted_price
    }

    override fun initDialog() {
        val ivClose = findViewById<AppCompatTextView>(R.id.btn_back)
        ivClose.setOnClickListener {
            dismiss()
        }

        val btnSubmit = findViewById<AppCompatTextView>(R.id.btn_submit)
        btnSubmit.setOnClickListener {
            // 验证金额是否正确
            val etPrice = findViewById<AppCompatEditText>(R.id.et_price)
            val priceStr = etPrice.text?.toString()

            // If the input is not a money string, price is emptied, so an earlier quote is never
            // sent again; the dialog still closes and notifies the listener.
            if (StringUtil.isMoneyStr(priceStr)) {
                price = priceStr ?: "0.00"
            } else {
                price = ""
            }

            dismiss()
            onDialogBtnClickListener?.onBtnClick(it)
        }
    }

    /**
     * 清空dialog
     */
    fun clearDialog() {
        // Only the field is emptied; price keeps the last accepted quote.
        val etPrice = findViewById<AppCompatEditText>(R.id.et_price)
        etPrice.setText("")
    }
}
