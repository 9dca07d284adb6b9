/*
 * Shows a waybill's details to a client by swapping three fragments (info, delivery note and
 * transport progress) into one container. initViewAndData reads the waybill id and status from the
 * intent. initView then uses the status to choose which tabs of the radio group are visible and
 * which fragment appears first. Each fragment is built on first use with the current waybill id
 * and cached in a field. Later tab switches replace the container with the same instance, so the
 * id must be read before any show method runs.
 */
package com.vellario.common.ui.waybill.widget

import android.view.View

import androidx.core.app.ActivityCompat

import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.ui.waybill.viewmodel.impl.DetailVMImpl

import kotlinx.android.synthetic.main.activity_waybill_detail_for_client.*

import timber.log.Timber

class DetailForClientActivity : BaseActivity<DetailVMImpl>() {

    /**
     * Stays empty until initViewAndData reads the extra, and every fragment is built with whatever
     * value this holds at that moment.
     */
    private var waybillId: String = ""
    /**
     * A missing status extra keeps this UN_RECEIVE default, so the screen then opens on the
     * progress tab.
     */
    private var waybillStatus: Int = WaybillStatus.UN_RECEIVE.key
    /**
     * The three fragment fields are null until their page is first shown, and they are reused on
     * every later switch.
     */
    private var mInfoFrg: InfoFragment? =null
    private var mDeliveryNoteFrg: DeliveryNoteFragment? = null
    private var mProgressFrg: ProgressFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_waybill_detail_for_client
    }

    override fun initViewModel(): Class<DetailVMImpl>? {
        return DetailVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing extra becomes an empty id rather than null.
        waybillId = intent.getStringExtra("WAYBILL_ID") ?: ""
        waybillStatus = intent.getIntExtra("WAYBILL_STATUS", waybillStatus)
        Timber.e("waybillId = $waybillId, waybillStatus = $waybillStatus")
        initView()
    }

    private fun initView(){
        btn_back.setOnClickListener { ActivityCompat.finishAfterTransition(this) }
        when(waybillStatus){
            // Unreceived and not-yet-picked-up waybills get the progress and info tabs, with no
            // delivery note.
            WaybillStatus.UN_RECEIVE.key,WaybillStatus.UN_PICK_UP.key -> {
                rg_waybill_detail.visibility = View.VISIBLE
                tv_title.visibility = View.GONE
                //显示运输进度详情
                btn_transport_progress.visibility = View.VISIBLE
                btn_waybill_info.visibility = View.VISIBLE
                btn_delivery_note.visibility = View.GONE
                showTransportProgress()
                // The button is checked before the group listener is attached further down, so
                // this does not trigger a second replace.
                btn_transport_progress.isChecked = true
            }
            // From transport onward, the delivery note tab takes the info tab's place.
            WaybillStatus.TRANSPORTING.key,WaybillStatus.UN_SIGN.key,WaybillStatus.FINISH.key,WaybillStatus.WAIT_FOR_CONFIRM.key -> {
                rg_waybill_detail.visibility = View.VISIBLE
                tv_title.visibility = View.GONE
                //显示运输进度详情
                btn_waybill_info.visibility = View.GONE
                btn_delivery_note.visibility = View.VISIBLE
                btn_transport_progress.visibility = View.VISIBLE
                showTransportProgress()
                btn_transport_progress.isChecked = true
            }
            // Cancelled or refused waybills hide the tab group and show the title, so only the
            // info page can be reached.
            WaybillStatus.CANCEL.key,WaybillStatus.REFUSE.key -> {
                rg_waybill_detail.visibility = View.GONE
                tv_title.visibility = View.VISIBLE
                //显示运单详情
                showWaybillInfo()
                btn_waybill_info.isChecked = true
            }
            else -> {
                //显示运单详情
                showWaybillInfo()
                // Other statuses leave the group and title visibility as the layout defines them.
                btn_waybill_info.isChecked = true
            }
        }

        // Any checked id not matched here falls back to the progress page.
        rg_waybill_detail.setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.btn_waybill_info -> /*运单信息*/ showWaybillInfo()
                R.id.btn_delivery_note -> /*交接凭证*/ showDeliveryNote()
                R.id.btn_transport_progress -> /*运输进度详情*/ showTransportProgress()
                else -> showTransportProgress()
            }
        }
    }
    /**
     * 显示运单信息
     */
    private fun showWaybillInfo(){
        if (mInfoFrg == null){
            mInfoFrg = InfoFragment.newInstance(waybillId)
        }
        // The `!!` cannot fail, because the field was filled just above if it was null.
        replaceFragment(mInfoFrg!!, R.id.fragment_waybill_detail, false)
    }
    /**
     * 显示交接凭证
     */
    private fun showDeliveryNote(){
        if (mDeliveryNoteFrg == null){
            mDeliveryNoteFrg = DeliveryNoteFragment.newInstance(waybillId)
        }
        replaceFragment(mDeliveryNoteFrg!!, R.id.fragment_waybill_detail, false)
    }

    /**
     * 显示运输进度详情
     */
    private fun showTransportProgress(){
        if (mProgressFrg == null){
            mProgressFrg = ProgressFragment.newInstance(waybillId)
        }
        replaceFragment(mProgressFrg!!, R.id.fragment_waybill_detail, false)
    }
}
