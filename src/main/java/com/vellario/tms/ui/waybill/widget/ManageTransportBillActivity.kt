/*
 * Lists the transport bills of one waybill with pull-to-refresh and opens the upload screen to
 * edit them. openActivity passes the waybill id and car number as extras; initViewAndData puts the
 * id on the view model and keeps the car number for the edit screen. Every onResume triggers an
 * automatic refresh whose loadData asks the view model, and the listValue and errorValue observers
 * route the outcome to loadSuccess or loadError.
 */
package com.vellario.tms.ui.waybill.widget

import com.vellario.common.beans.TransportBillBean
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.ui.activity.BasePullActivity
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.adapters.TransportBillAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.ManageTransportBillVMImpl

class ManageTransportBillActivity : BasePullActivity<ManageTransportBillVMImpl, TransportBillBean>() {

    override fun initViewModel(): Class<ManageTransportBillVMImpl> {
        return ManageTransportBillVMImpl::class.java
    }

    private var mAdapter: TransportBillAdapter? = null
    private var carNum = ""

    override fun initViewAndData() {
        super.initViewAndData()
        // Missing extras fall back to empty strings, so the id and car number are never null.
        mViewModel?.waybillId = intent.getStringExtra("WAYBILL_ID") ?: ""
        carNum = intent.getStringExtra("CAR_NUM") ?: ""
        initView()
    }

    override fun getTitleRes(): Int {
        return R.string.title_upload_transport_bill
    }

    /**
     * isPush is ignored; every refresh issues the same view model request.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData()
    }

    override fun replaceList(list: List<TransportBillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<TransportBillBean>) {

    }

    /**
     * Refreshing here reloads the list each time the screen returns to the front, including after
     * the edit screen closes.
     */
    override fun onResume() {
        super.onResume()
        mPullRefresh?.autoRefresh()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
    }

    private fun initView(){
        mToolbar?.isRightBtn(true)
        mToolbar?.setRightBtnRes(R.string.btn_edit)
        mToolbar?.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener{
            override fun onBtnClick(view: View) {
                // Only the right button opens the edit screen; any other toolbar button closes
                // this activity.
                if(view.id == R.id.btn_right){
                    gotoEdit()
                }else{
                    finish()
                }
            }
        })
        mAdapter = TransportBillAdapter(this)
        initPullView(false, LinearLayoutManager(this), mAdapter)
    }

    private fun gotoEdit(){
        // The id is read back from the view model, where initViewAndData stored it.
        UploadTransportBillActivity.openActivity(this, mViewModel?.waybillId ?: "", carNum)
    }

    companion object{
        fun openActivity(context: Context, id: String, carNum: String){
            val intent = Intent(context, ManageTransportBillActivity::class.java)
            intent.putExtra("WAYBILL_ID", id)
            intent.putExtra("CAR_NUM", carNum)
            context.startActivity(intent)
        }
    }
}
