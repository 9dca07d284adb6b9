/*
 * Shows a waybill's sign-off details: the receive address, the send-bill list and the receipt
 * images. The fragment loads nothing itself, since beginLoad is empty. The caller pushes data in
 * through initData, which must come after initViewAndData has created the adapters and while the
 * view exists. Tapping an image opens a full-screen preview of every image in the adapter,
 * starting at the tapped one.
 */
package com.vellario.common.ui.waybill.widget

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.adapters.InputSignOrderAdapter
import com.vellario.common.adapters.WaybillImageAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.ui.waybill.viewmodel.impl.SignOrderVMImpl
import com.vellario.common.widgets.customview.ReceiveAddressView
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.bigimage.ImagePreview

class SignOrderFragment :BaseFragment<SignOrderVMImpl>() {
    override fun getLayoutId(): Int = R.layout.fragment_waybill_sign_order
    override fun initViewModel(): Class<SignOrderVMImpl> = SignOrderVMImpl::class.java

    private var mAdapter:InputSignOrderAdapter?=null
    private var mImageAdapter:WaybillImageAdapter?=null


    override fun beginLoad() {

    }

    override fun initViewAndData() {
        initView()
    }

    /**
     * Fails if sendBillList is null. Each entry is changed in place, getting the waybill's
     * goodsUnit and isSee set to true, before the list goes to the adapter.
     */
    fun initData(bean:WaybillGoodsInfoBean){
        view!!.findViewById<ReceiveAddressView>(R.id.layout_address).refreshData(bean.goods,bean.receiveClientAddressName,bean.receiveAllAddress)
        bean.sendBillList!!.forEach {
            it.goodsUnit = bean.goodsUnit
            it.isSee = true
        }
        // Replaces the whole list rather than appending to it.
        mAdapter?.replaceList(bean.sendBillList)
        mImageAdapter?.replaceList(bean.receiveImage)
    }

    private fun initView(){
        mAdapter = InputSignOrderAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_order).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_order).adapter = mAdapter

        mImageAdapter = WaybillImageAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_image).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_image).adapter = mImageAdapter
        mImageAdapter?.setOnHolderClick(object :CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean>{
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                // The list is built from every adapter item, and a null url becomes an empty
                // string, so positions stay aligned with the adapter and setIndex(position) opens
                // the tapped image.
                val list = mutableListOf<String>()
                mImageAdapter!!.mList.forEach {
                    list.add(it.url ?: "")
                }
                ImagePreview.getInstance()
                    .setContext(mContext!!)
                    .setImageList(list)
                    .setIndex(position)
                    .setShowCloseButton(false)
                    .setEnableDragClose(true)
                    .setShowDownButton(false)
                    .setShowIndicator(true)
                    .start()
            }
        })
    }


}
