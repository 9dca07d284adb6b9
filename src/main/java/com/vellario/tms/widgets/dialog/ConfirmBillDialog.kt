/*
 * Asks the user to confirm a bill whose number and amount are set through refreshData. Cancel only
 * dismisses, while confirm dismisses and then passes the view to onDialogBtnClickListener, so only
 * a confirmation reaches the caller.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog

/**
 * 确认账单
 */
class ConfirmBillDialog(context: Context) : CommonDialog(context) {

    override fun getViewId(): Int {
        return R.layout.dialog_bill_confirm
    }

    override fun initDialog() {
        val btnCancel = findViewById<AppCompatTextView>(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            dismiss()
        }

        val btnConfirm = findViewById<AppCompatTextView>(R.id.btn_confirm)
        btnConfirm.setOnClickListener {
            dismiss()
            onDialogBtnClickListener?.onBtnClick(it)
        }
    }

    /**
     * 刷新布局
     *
     * @param billCode 账单编号
     * @param money    金额
     */
    fun refreshData(
        billCode: String,
        money: Double
    ) {
        val tvWaybillCode: AppCompatTextView = findViewById(R.id.tv_waybill_code)
        tvWaybillCode.text = mContext.getString(R.string.text_waybill_code2, billCode)

        val tvMoney: AppCompatTextView = findViewById(R.id.tv_money)
        // money is passed as a format argument, so how it is rendered, such as its decimal places,
        // is set by the text_money_yuan resource.
        tvMoney.text = mContext.getString(R.string.text_money_yuan, money)
    }
}
