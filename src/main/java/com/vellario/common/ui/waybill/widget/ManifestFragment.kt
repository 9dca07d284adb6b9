/*
 * Shows a waybill's manifest: pick-up, receive and sign tag/value lists, carrier and vehicle text,
 * waybill number, order time, sign time and a QR image. initView builds one TagNoLineAdapter per
 * list. The host then calls initData, which hands the beans to ManifestVMImpl. The view model
 * answers through four LiveData observed in bindData: one fills the header text views, and the
 * other three replace whole lists in their adapters. Every view lookup uses view!!, so these calls
 * only work while the fragment's view exists.
 */
package com.vellario.common.ui.waybill.widget

import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.R
import com.vellario.common.adapters.TagNoLineAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.ui.waybill.viewmodel.impl.ManifestVMImpl
import com.qcloud.qclib.utils.BitmapUtil

class ManifestFragment : BaseFragment<ManifestVMImpl>() {

    /**
     * Created in initView and null before it; the observers call replaceList through ?., so a list
     * that arrives while its adapter is still null is not shown.
     */
    private var mPickUpAdapter: TagNoLineAdapter? = null
    private var mReceiveAdapter: TagNoLineAdapter? = null
    private var mSignAdapter: TagNoLineAdapter? = null

    override fun getLayoutId(): Int = R.layout.fragment_waybill_manifest

    override fun initViewModel(): Class<ManifestVMImpl> = ManifestVMImpl::class.java

    override fun initViewAndData() {
        initView()
    }

    /**
     * Public entry for the host: the view model gets both beans, but sign time and QR code are
     * written here straight from item rather than through an observer.
     */
    fun initData(info: WaybillBean, item: ReceiveGoodsInfoBean) {
        mViewModel?.initData(info, item)
        view!!.findViewById<AppCompatTextView>(R.id.tv_sign_time).text =
            getString(R.string.text_sign_time, item.receiveBillTime ?: "--")

        // The QR code arrives as a base64 string; a null qrcode is replaced with the literal
        // "error" before decoding.
        view!!.findViewById<AppCompatImageView>(R.id.iv_qr_code)
            .setImageBitmap(BitmapUtil.base64ToBitmap(item.qrcode ?: "error"))
    }

    override fun bindData() {
        super.bindData()

        // The fragment is the lifecycle owner, so updates reach these observers only while it is
        // started, and the observers are removed when it is destroyed.
        mViewModel?.waybillInfo?.observe(this, object : Observer<WaybillBean> {
            override fun onChanged(bean: WaybillBean) {

                //承运人信息
                val carrierInfo = "${bean.carrierName}\t\t${bean.carrierTel}"
                // Name and phone are joined by two tab characters, e.g. carrierName "X" and
                // carrierTel "Y" give "X\t\tY".
                view!!.findViewById<AppCompatTextView>(R.id.tv_carrier_content).text = carrierInfo

                //车辆信息
                val carInfo: String = "${bean.camionPlateNo}\t\t${bean.camionVehicleTypeName}"
                view!!.findViewById<AppCompatTextView>(R.id.tv_car_info).text = carInfo

                //运单编号
                view!!.findViewById<AppCompatTextView>(R.id.tv_waybill_code).text =
                    getString(R.string.text_waybill_code2, bean.waybillNo)

                //下单时间
                view!!.findViewById<AppCompatTextView>(R.id.tv_order_time).text =
                    getString(R.string.text_order_time, bean.createTime)
            }
        })

        mViewModel?.pickUpInfo?.observe(this, object :
            Observer<MutableList<TagValueBean>> {
            override fun onChanged(list: MutableList<TagValueBean>) {
                mPickUpAdapter?.replaceList(list)
            }
        })

        mViewModel?.receiveInfo?.observe(this, object :
            Observer<MutableList<TagValueBean>> {
            override fun onChanged(list: MutableList<TagValueBean>) {
                mReceiveAdapter?.replaceList(list)
            }
        })

        mViewModel?.signInfo?.observe(this, object : Observer<MutableList<TagValueBean>> {
            override fun onChanged(list: MutableList<TagValueBean>) {
                // An empty list hides the whole sign block and shows the no-sign text instead.
                // Only the non-empty branch calls replaceList, so an empty update leaves the
                // adapter's earlier rows in place behind the hidden layout.
                if (list.isEmpty()) {
                    view!!.findViewById<ConstraintLayout>(R.id.layout_sign_info).visibility =
                        View.GONE
                    view!!.findViewById<AppCompatTextView>(R.id.tv_no_sign).visibility =
                        View.VISIBLE
                } else {
                    view!!.findViewById<ConstraintLayout>(R.id.layout_sign_info).visibility =
                        View.VISIBLE
                    view!!.findViewById<AppCompatTextView>(R.id.tv_no_sign).visibility =
                        View.GONE
                    mSignAdapter?.replaceList(list)
                }
            }
        })

    }

    override fun beginLoad() {
    }

    /**
     * Each of the three lists gets its own vertical LinearLayoutManager and adapter; mContext!!
     * throws if the context is still null here.
     */
    private fun initView() {
        //取货信息
        mPickUpAdapter = TagNoLineAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_pick_up_info).layoutManager =
            LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_pick_up_info).adapter = mPickUpAdapter

        //收货信息
        mReceiveAdapter = TagNoLineAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_receive_info).layoutManager =
            LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_receive_info).adapter = mReceiveAdapter

        //签收信息
        mSignAdapter = TagNoLineAdapter(mContext!!)
        view!!.findViewById<RecyclerView>(R.id.list_sign_info).layoutManager =
            LinearLayoutManager(mContext)
        view!!.findViewById<RecyclerView>(R.id.list_sign_info).adapter = mSignAdapter

    }

}
