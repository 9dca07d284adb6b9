/*
 * Confirms that an order was refused. refreshData shows the waybill number, and the back button
 * passes its view to onDialogBtnClickListener before dismissing.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog

/**
 * 我拒绝了订单提示
 */
class RefuseOrderSuccessDialog(context: Context) : CommonDialog(context) {

    override fun getViewId(): Int {
        return R.layout.dialog_refuse_order_success
    }

    override fun initDialog() {
        val btnBack: AppCompatTextView = findViewById(R.id.btn_back)
        btnBack.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
    }

    /**
     * 刷新dialog
     *
     * @param waybillNo 运单编号
     */
    fun refreshData(waybillNo: String) {
        // The number gets a fixed text prefix, so waybillNo 123 appears with that prefix directly
        // before 123.
        val waybillCode = "运单$waybillNo"
        val tvWaybillCode: AppCompatTextView = findViewById(R.id.tv_waybill_code)
        tvWaybillCode.text = waybillCode
    }
}
