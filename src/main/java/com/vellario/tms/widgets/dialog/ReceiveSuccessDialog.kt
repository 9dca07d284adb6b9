/*
 * Reports that an order was accepted, showing the route, waybill number, total freight and pickup
 * time set by refreshData. Both buttons pass the clicked view to onDialogBtnClickListener before
 * dismissing, so the caller tells them apart by that view.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.beans.WaybillBean
import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog

/**
 * 接单成功提示
 */
class ReceiveSuccessDialog(context: Context) : CommonDialog(context) {

    override fun getViewId(): Int {
        return R.layout.dialog_receive_success
    }

    override fun initDialog() {
        val btnBack = findViewById<AppCompatTextView>(R.id.btn_back)
        btnBack.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }

        val tvCheckWaybill = findViewById<AppCompatTextView>(R.id.btn_check_waybill)
        tvCheckWaybill.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
    }

    /**
     * 刷新dialog
     *
     * @param bean 运单
     */
    fun refreshData(bean: WaybillBean) {
        // 始发地和目的地
        val path = "${bean.sendFirst}--->${bean.reciveFirst}"

        // 运单编号
        val waybillCode = "运单${bean.waybillNo}"

        // Origin and destination are joined by an arrow, for example sendFirst A and reciveFirst B
        // give A--->B.
        val tvPath: AppCompatTextView = findViewById(R.id.tv_path)
        tvPath.text = path

        val tvWaybillCode: AppCompatTextView = findViewById(R.id.tv_waybill_code)
        tvWaybillCode.text = waybillCode

        // 总运费
        val tvTotalFreight: AppCompatTextView = findViewById(R.id.tv_total_freight)
        // The total is the carrier price, formatted by the text_total_freight resource, while the
        // pickup time below is shown as given.
        tvTotalFreight.text = mContext.getString(R.string.text_total_freight, bean.carrierTotalPrice)

        // 取货时间
        val tvPickUpTime: AppCompatTextView = findViewById(R.id.tv_pick_up_time)
        tvPickUpTime.text = bean.requireSendTime
    }
}
