/*
 * Shows a waybill's agreement text through the inherited web fragment, using ProtocolVMImpl to
 * fetch it. newInstance stores the id and status in the arguments. beginLoad is empty, so loading
 * goes through the overridden loadData, and the agreementValue and errorValue observers feed
 * refreshContent and loadErr.
 */
package com.vellario.common.ui.waybill.widget

import android.os.Bundle
import androidx.lifecycle.Observer
import com.vellario.common.R
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.ui.fragment.BaseWebFragment
import com.vellario.common.ui.waybill.viewmodel.impl.ProtocolVMImpl

class ProtocolFragment:BaseWebFragment<ProtocolVMImpl>() {

    override fun initViewModel(): Class<ProtocolVMImpl> = ProtocolVMImpl::class.java

    override fun beginLoad() {

    }

    override fun getBtnNameRes(): Int {
        // When no status is stored, TRANSPORTING is used.
        val status = arguments?.getInt("WAYBILL_STATUS",WaybillStatus.TRANSPORTING.key) ?: WaybillStatus.TRANSPORTING.key
        // Only WAIT_FOR_CONFIRM disables the submit button and supplies a label, and every other
        // status returns -1.
        if(status == WaybillStatus.WAIT_FOR_CONFIRM.key){
            mBtnSubmit?.isEnabled = false
            return R.string.btn_wait_driver_confirm
        }
        return -1
    }

    override fun initViewAndData() {
        super.initViewAndData()
        mViewModel?.id = arguments?.getString("WAYBILL_ID") ?: ""
    }

    override fun loadData() {
        mViewModel?.getProtocol()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.agreementValue?.observe(this, Observer {
            // A null agreement is rendered as empty content.
            refreshContent(it.agreement?:"")
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadErr(it.isHandle,it.message)
        })
    }
    companion object{
        fun newInstance(id:String,status:Int):ProtocolFragment{
            val fragment = ProtocolFragment()
            val bundle = Bundle()
            bundle.putString("WAYBILL_ID",id)
            bundle.putInt("WAYBILL_STATUS",status)
            fragment.arguments = bundle
            return fragment
        }
    }
}
