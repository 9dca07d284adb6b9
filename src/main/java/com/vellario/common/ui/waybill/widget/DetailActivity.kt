/*
 * Shows the detail screen for one waybill, whose id and status come from the launching intent. The
 * status decides which tab buttons are visible and which page opens first. A radio group switches
 * one container between info, delivery-note, progress and protocol fragments. Each fragment is
 * built on first use and then kept, so later tab switches hand the same instance back to
 * replaceFragment.
 */
package com.vellario.common.ui.waybill.widget

import android.view.View
import androidx.core.app.ActivityCompat
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.ui.waybill.viewmodel.impl.DetailVMImpl
import kotlinx.android.synthetic.main.activity_waybill_detail.*
import timber.log.Timber

/**
 * 描述：运输详情
 *
 */

class DetailActivity : BaseActivity<DetailVMImpl>() {
    /**
     * These cached fragments start as null and are created lazily by the matching show method.
     */
    private var mInfoFrg: InfoFragment? = null
    private var mDeliveryNoteFrg: DeliveryNoteFragment? = null
    private var mProgressFrg: ProgressFragment? = null
    private var mProtocolFrg: ProtocolFragment? = null

    private var waybillId: String = ""
    /**
     * If the intent has no status, the screen treats the waybill as not yet received.
     */
    private var waybillStatus: Int = WaybillStatus.UN_RECEIVE.key

    override fun getLayoutId(): Int = R.layout.activity_waybill_detail

    override fun initViewModel(): Class<DetailVMImpl> {
        return DetailVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing id becomes an empty string, which is then passed to every fragment.
        waybillId = intent.getStringExtra("WAYBILL_ID") ?: ""
        waybillStatus = intent.getIntExtra("WAYBILL_STATUS", waybillStatus)
        Timber.e("waybillId = $waybillId, waybillStatus = $waybillStatus")
        initView()
    }

    private fun initView() {
        btn_back.setOnClickListener {
            ActivityCompat.finishAfterTransition(this)
        }
        // Before pickup, only the info and progress tabs are shown, and info opens first.
        if (waybillStatus == WaybillStatus.UN_RECEIVE.key || waybillStatus == WaybillStatus.UN_PICK_UP.key) {
            rg_waybill_detail.visibility = View.VISIBLE
            tv_title.visibility = View.GONE
            btn_waybill_info.visibility = View.VISIBLE
            btn_delivery_note.visibility = View.GONE
            btn_transport_progress.visibility = View.VISIBLE
            btn_transport_protocol.visibility = View.GONE
            showWaybillInfo()
            // The listener is only attached below, so checking the button here does not call
            // showWaybillInfo a second time.
            btn_waybill_info.isChecked = true
        } else if (waybillStatus == WaybillStatus.TRANSPORTING.key
            || waybillStatus == WaybillStatus.UN_SIGN.key
            || waybillStatus == WaybillStatus.FINISH.key
            || waybillStatus == WaybillStatus.WAIT_FOR_CONFIRM.key) {
            // Once pickup has happened, the info tab is hidden, and delivery notes, progress and
            // protocol are offered instead, with delivery notes opening first.
            rg_waybill_detail.visibility = View.VISIBLE
            tv_title.visibility = View.GONE
            btn_waybill_info.visibility = View.GONE
            btn_delivery_note.visibility = View.VISIBLE
            btn_transport_progress.visibility = View.VISIBLE
            btn_transport_protocol.visibility = View.VISIBLE
            showDeliveryNote()
            btn_delivery_note.isChecked = true
        } else if (waybillStatus == WaybillStatus.CANCEL.key || waybillStatus == WaybillStatus.REFUSE.key) {
            // Cancelled or refused waybills get no tabs, only a title and the info page.
            rg_waybill_detail.visibility = View.GONE
            tv_title.visibility = View.VISIBLE
            showWaybillInfo()
            btn_waybill_info.isChecked = true
        } else {
            // For any other status, button visibility stays as the layout defines it, and info
            // opens.
            showWaybillInfo()
            btn_waybill_info.isChecked = true
        }
        rg_waybill_detail.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.btn_waybill_info -> showWaybillInfo()
                R.id.btn_delivery_note -> showDeliveryNote()
                R.id.btn_transport_progress -> showTransportProgress()
                R.id.btn_transport_protocol -> showTransportProtocol()
                else -> showWaybillInfo()
            }
        }
    }

    private fun showWaybillInfo() {
        if (mInfoFrg == null) {
            mInfoFrg = InfoFragment.newInstance(waybillId)
        }
        replaceFragment(mInfoFrg, R.id.fragment_waybill_detail, false)
    }

    private fun showDeliveryNote() {
        if (mDeliveryNoteFrg == null) {
            mDeliveryNoteFrg = DeliveryNoteFragment.newInstance(waybillId)
        }
        replaceFragment(mDeliveryNoteFrg, R.id.fragment_waybill_detail, false)
    }

    private fun showTransportProgress() {
        if (mProgressFrg == null) {
            mProgressFrg = ProgressFragment.newInstance(waybillId)
        }
        replaceFragment(mProgressFrg, R.id.fragment_waybill_detail, false)
    }

    private fun showTransportProtocol() {
        if (mProtocolFrg == null) {
            // The status is captured when the protocol fragment is first created, and that cached
            // instance keeps it.
            mProtocolFrg = ProtocolFragment.newInstance(waybillId, waybillStatus)
        }
        replaceFragment(mProtocolFrg, R.id.fragment_waybill_detail, false)
    }
}
