/*
 * Shows a pull-to-refresh list of waybills for view-model type 0 and has no date filter.
 * initViewAndData sets the type before building the adapter, and bindData routes the list and
 * error LiveData into loadSuccess and loadError. Both a row tap and the protocol view in a row
 * open the client detail screen through ARouter with the waybill's id and status. The call views
 * dial the sender, receiver, dispatcher or driver number, and each falls back to
 * AppConstants.CONTACT_TEL when the waybill's number is null.
 */
package com.vellario.client.ui.waybill.widget

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.client.adapters.WaybillUnPickUpAdapter
import com.vellario.client.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

/**
 * 未提货
 */
class UnPickUpFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    /**
     * The row click handler and the list-replacing overrides at the bottom all work on this
     * adapter.
     */
    private var mAdapter: WaybillUnPickUpAdapter? = null

    override fun initViewModel(): Class<WaybillListVMImpl> = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // Set before initView and before the first auto refresh, so every loadData call sees type
        // 0.
        mViewModel?.type = 0
        initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, { bean ->
            loadSuccess(bean)
        })
        mViewModel?.errorValue?.observe(this, { bean ->
            loadError(bean.message, bean.isHandle)
        })
    }

    private fun initView() {
        mAdapter = WaybillUnPickUpAdapter(mContext!!).also {
            it.setOnHolderClick(this)
        }
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val bean = mAdapter!!.mList[position]
            ARouter.getInstance().build("/common/DetailForClientActivity")
                .withString("WAYBILL_ID", bean.id.orEmpty())
                .withInt("WAYBILL_STATUS", bean.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            // One button serves two contacts. The receiver is dialled only when
            // operate.waitForAudit is true, and otherwise the sender is dialled, including when
            // operate itself is null.
            R.id.iv_call_send//联系发货人/收货人
            -> {
                //待审核联系收货人
                if (t.operate?.waitForAudit == true) {
                    callTel(t.receiveTel ?: AppConstants.CONTACT_TEL)
                } else {
                    callTel(t.sendTel ?: AppConstants.CONTACT_TEL)
                }
            }
            R.id.iv_call_dispatcher//配单员
            -> callTel(t.staffTel ?: AppConstants.CONTACT_TEL)
            R.id.tv_driver_name//司机
            -> callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            // Opens the same detail route with the same extras as a row tap, using the clicked
            // bean t.
            R.id.layout_protocol//查看协议
            -> ARouter.getInstance().build("/common/DetailForClientActivity")
                .withString("WAYBILL_ID", t.id.orEmpty())
                .withInt("WAYBILL_STATUS", t.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
    }

    /**
     * Delegates to the adapter, which replaces its rows after a refresh or appends the next page.
     */
    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }
}
