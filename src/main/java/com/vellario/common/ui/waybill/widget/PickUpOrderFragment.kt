/*
 * Displays a read-only pick-up order: a two-address block, the list of send bills and the uploaded
 * images. initView attaches InputPickUpAdapter and WaybillImageAdapter to their lists and wires
 * image taps to a full-screen preview. The host then calls initData with a WaybillGoodsInfoBean to
 * fill all three parts.
 */
package com.vellario.common.ui.waybill.widget

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.R
import com.vellario.common.adapters.InputPickUpAdapter
import com.vellario.common.adapters.WaybillImageAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.UploadFileBean
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.ui.waybill.viewmodel.impl.PickUpOrderVMImpl
import com.vellario.common.widgets.customview.ReceiveAddressView
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.bigimage.ImagePreview

class PickUpOrderFragment : BaseFragment<PickUpOrderVMImpl>() {

    /**
     * Both are null until initView; initData updates them through ?., so calling it earlier fills
     * the address view but shows no rows or images.
     */
    private var mAdapter: InputPickUpAdapter? = null
    private var mPicAdapter: WaybillImageAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_waybill_pick_up_order

    override fun initViewModel(): Class<PickUpOrderVMImpl> = PickUpOrderVMImpl::class.java

    override fun initViewAndData() {
        initView()
    }

    override fun beginLoad() {

    }

    /**
     * sendBillList must be non-null, or the !! throws before any list is filled. Each bill is
     * changed in place: it takes the order's goodsUnit and has see set to true. This happens
     * before the list goes to the adapter.
     */
    fun initData(bean: WaybillGoodsInfoBean) {
        //双地址
        view!!.findViewById<ReceiveAddressView>(R.id.layout_address).refreshData(
            bean.goods,
            bean.receiveClientAddressName,
            bean.receiveAllAddress
        )

        //列表
        bean.sendBillList!!.forEach {
            it.goodsUnit = bean.goodsUnit
            it.see = true
        }
        mAdapter?.replaceList(bean.sendBillList)

        //图片
        mPicAdapter?.replaceList(bean.sendImage)
    }

    private fun initView() {
        //列表
        mAdapter = InputPickUpAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_order).layoutManager =
            LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_order).adapter = mAdapter

        //图片
        mPicAdapter = WaybillImageAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_image).layoutManager =
            LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_image).adapter = mPicAdapter

        mPicAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<UploadFileBean> {
            override fun onHolderClick(view: View, t: UploadFileBean, position: Int) {
                // The preview gets the URL of every image in the adapter, not just the tapped one.
                // A null url becomes an empty string so that indices stay aligned with adapter
                // positions, e.g. tapping the second of three images gives position 1, and the
                // preview opens on urlList[1].
                val urlList = arrayListOf<String>()

                mPicAdapter!!.mList.forEach {
                    urlList.add(it.url ?: "")
                }

                ImagePreview.getInstance().setContext(mContext!!)
                    .setImageList(urlList)
                    .setIndex(position)
                    .setShowCloseButton(false)//是否显示关闭按钮
                    .setEnableDragClose(true)//是否开启下拉关闭
                    .setShowDownButton(false)//是否显示下载按钮
                    .setShowIndicator(true)//是否显示指示器
                    .start()
            }
        })
    }

}
