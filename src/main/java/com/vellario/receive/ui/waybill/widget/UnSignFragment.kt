/*
 * Lists waybills of view-model type 2 in a pull-to-refresh view backed by WaybillUnSignAdapter,
 * with the same observer and list-update path as TransportingFragment. beginLoad is empty;
 * instead, autoRefresh runs on every onResume, so coming back from SignActivity reloads the rows.
 * Row taps open the client detail route, the sign button opens SignActivity with the waybill id,
 * and the call icon dials the driver.
 */
package com.vellario.receive.ui.waybill.widget

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.receive.R
import com.vellario.receive.adapters.WaybillUnSignAdapter
import com.vellario.receive.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class UnSignFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    override fun initViewModel(): Class<WaybillListVMImpl> {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Type 2 separates this list from TransportingFragment's type 1 in the shared
        // WaybillListVMImpl. It is set before the adapter is built.
        mViewModel?.setType(2)
        initView()
    }

    /** Refreshes every time the page becomes visible instead of on first load. */
    override fun onResume() {
        super.onResume()
        // Fires on each resume, including the first. Since beginLoad does nothing, this is the
        // only automatic load, and it is skipped when mPullRefresh is null.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()

        mViewModel?.run {
            // Observing with the fragment as owner ties both subscriptions to its lifecycle.
            listValue?.observe(this@UnSignFragment, Observer {
                loadSuccess(it)
            })
            errorValue?.observe(this@UnSignFragment, Observer {
                loadError(it.message, it.isHandle)
            })
        }

    }

    private var mAdapter: WaybillUnSignAdapter? = null
    private fun initView() {
        // mContext!! throws if the fragment has no context at this point.
        mAdapter = WaybillUnSignAdapter(mContext!!).apply {
            this.setOnHolderClick(this@UnSignFragment)
            this.setOnItemClickListener { _, _, position, _ ->
                val bean = this.mList[position]
                ARouter.getInstance()
                        .build("/common/DetailForClientActivity")
                        .withString("WAYBILL_ID", bean.id ?: "")
                        .withInt("WAYBILL_STATUS", bean.newStatus)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
            }
        }
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            R.id.btn_sign -> {
                // A bean without an id still opens SignActivity, which then receives an empty
                // string.
                SignActivity.openActivity(mContext!!, t.id ?: "")
            }
            R.id.iv_call_driver -> {
                // Falls back to AppConstants.CONTACT_TEL when the driver phone is null.
                callTel(t.driverTel?: AppConstants.CONTACT_TEL)
            }
        }
    }

    override fun replaceList(list: List<WaybillBean>) {
        // replaceList replaces all rows and addListAtEnd appends. Both are no-ops before initView
        // sets mAdapter.
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    /**
     * Empty because onResume already refreshes; loading here as well would repeat that first
     * request.
     */
    override fun beginLoad() {}

}
