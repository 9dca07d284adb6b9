/*
 * Shows a shipment's sender address, address name, sender name and phone number, with a list of
 * receivers fed to a ReceiveGoodsInfoAdapter. Tapping the sender's call icon or a receiver's call
 * icon opens a confirmation dialog. Confirming requests the CALL_PHONE permission and, if it is
 * granted, dials directly. refreshData fills the texts and stores the sender number that the
 * sender call icon later reads.
 */
package com.vellario.common.widgets.customview

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.R
import com.vellario.common.adapters.ReceiveGoodsInfoAdapter
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.constants.AppConstants
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AddressView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr:Int = 0) : BaseLinearLayout(context, attrs, defStyleAttr){
    /**
     * Stays null until initViewAndData creates it, so refreshData calls made before that do not
     * fill the receiver list.
     */
    private var mAdapter:ReceiveGoodsInfoAdapter? = null
    /**
     * Set by refreshData. A null value makes the call icon fall back to AppConstants.CONTACT_TEL,
     * but an empty string does not.
     */
    private var sendTel:String? = null
    override fun getViewId(): Int {
        return R.layout.layout_address_info
    }

    override fun initViewAndData() {
        mAdapter = ReceiveGoodsInfoAdapter(mContext)
        findViewById<RecyclerView>(R.id.list_receive).layoutManager = LinearLayoutManager(mContext)
        findViewById<RecyclerView>(R.id.list_receive).adapter = mAdapter
        // Only clicks on a row's iv_call_receive view react; a receiver with no receiveTel falls
        // back to the shared contact number.
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<ReceiveGoodsInfoBean> {
            override fun onHolderClick(view: View, t: ReceiveGoodsInfoBean, position: Int) {
                if(view.id == R.id.iv_call_receive){
                    callTel(t.receiveTel?:AppConstants.CONTACT_TEL)
                }
            }
        })
        findViewById<AppCompatImageView>(R.id.iv_call_send).setOnClickListener {
            callTel(sendTel?:AppConstants.CONTACT_TEL)
        }
    }

    /**
     * Null texts are shown as empty strings, except sendAddress, which is set as given. Name and
     * phone are joined with two tabs, for example "Li\t\t123".
     */
    fun refreshData(sendAddress:String?,addressName:String?,sendName:String?,sendTel:String?,listReceive:List<ReceiveGoodsInfoBean>){
        val remark = StringBuilder()
        remark.append("地址名称\t\t").append(addressName?:"")
        val tel = "${sendName?:""}\t\t${sendTel?:""}"
        findViewById<AppCompatTextView>(R.id.tv_send_address).text = sendAddress
        findViewById<AppCompatTextView>(R.id.tv_send_address_name).text = remark
        findViewById<AppCompatTextView>(R.id.tv_send_name).text = tel
        this.sendTel = sendTel
        // The receiver rows are replaced as a whole rather than appended.
        mAdapter?.replaceList(listReceive)
    }

    /**
     * Only the positive button places the call; cancelling just closes the dialog.
     */
    private fun callTel(tel:String){
        MaterialDialog.Builder(mContext)
                .titleColorRes(R.color.colorTitle)
                .contentColorRes(R.color.colorTitle)
                .content(tel)
                .negativeText(R.string.btn_cancel)
                .positiveText(R.string.btn_call)
                .onPositive { dialog, which ->
                    doCall(tel)
                }
                .show()
    }

    private fun doCall(tel: String){
        // The cast requires the view's context to be an AppCompatActivity; any other context
        // throws ClassCastException here.
        PermissionsManager(mContext as AppCompatActivity)
                .request(Manifest.permission.CALL_PHONE)
                .subscribe(object : Observer<Boolean> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // A true value starts ACTION_CALL, which dials at once without a dialer
                    // screen; a refusal shows a toast instead.
                    override fun onNext(t: Boolean) {
                        if (t) {
                            val intent = Intent(Intent.ACTION_CALL)
                            intent.data = Uri.parse("tel:$tel")
                            mContext.startActivity(intent)
                        } else {
                            QToast.show(mContext, R.string.toast_permission_refuse)
                        }
                    }

                    override fun onError(e: Throwable) {
                        QToast.show(mContext, e.message)
                    }

                })
    }
}
