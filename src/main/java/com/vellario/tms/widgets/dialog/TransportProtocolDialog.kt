/*
 * Shows one waybill's details in a CommonDialog whose layout comes from getViewId. A caller fills
 * the text fields with refreshData and learns of the back button through onDialogBtnClickListener.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.utils.DateUtil

class TransportProtocolDialog(context: Context) : CommonDialog(context) {

    override fun initDialog() {
        // The dialog is dismissed before the listener runs, and the listener gets the clicked back
        // button as its view.
        findViewById<AppCompatTextView>(R.id.btn_back).setOnClickListener {view->
            dismiss()
            onDialogBtnClickListener?.onBtnClick(view)
        }
    }

    override fun getViewId() = R.layout.dialog_transport_protocol


    /**
     * Freight is a Double handed to a string resource's format arguments, so how it looks depends
     * on that resource's placeholder.
     */
    fun refreshData(waybillNo:String,path : String, goods:String, freight:Double,pickUpTime:String){
        val waybill = "运单号$waybillNo"
        findViewById<AppCompatTextView>(R.id.tv_path).text = path
        findViewById<AppCompatTextView>(R.id.tv_waybill_no).text = waybill
        findViewById<AppCompatTextView>(R.id.tv_goods_name).text = mContext.getString(R.string.text_goods,goods)
        findViewById<AppCompatTextView>(R.id.tv_freight_in).text = mContext.getString(R.string.text_freight_in,freight)
        // This shows the pickup time passed in by the caller.
        findViewById<AppCompatTextView>(R.id.tv_pick_up_time).text = pickUpTime
    }
}
