/*
 * Shows waybills of list type 0 in a pull-to-refresh list backed by WaybillListVMImpl, with no
 * date filter. Loads are requested through the view model, whose listValue and errorValue feed the
 * base class's loadSuccess and loadError, which then call replaceList or addListAtEnd here.
 * Tapping a row or its protocol area opens the waybill detail screen, and the contact views dial
 * the dispatcher or driver.
 */
package com.vellario.staff.ui.waybill.widget

import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.staff.R
import com.vellario.staff.adapters.WaybillUnPickUpAdapter
import com.vellario.staff.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class UnPickUpFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
    CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {
    private var mAdapter: WaybillUnPickUpAdapter? = null

    override fun initViewModel(): Class<WaybillListVMImpl>? {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // The type must be set before any load starts; TransportingFragment uses 1 for its list.
        mViewModel?.setType(0)
        this.initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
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

    private fun initView() {
        this.mAdapter = WaybillUnPickUpAdapter(mContext!!)
        this.mAdapter?.setOnHolderClick(this)
        this.mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Passes the row's id, or an empty string when it is null, together with newStatus
                // to the shared detail route.
                val bean = this@UnPickUpFragment.mAdapter!!.mList[position]
                ARouter.getInstance().build("/common/DetailForClientActivity")
                    .withString("WAYBILL_ID", bean.id ?: "")
                    .withInt("WAYBILL_STATUS", bean.newStatus)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }
        })

        this.initPullView(true, LinearLayoutManager(mContext), this.mAdapter)
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            // Dials the row's number, or AppConstants.CONTACT_TEL when that number is null.
            R.id.iv_call_dispatcher -> this.callTel(t.staffTel ?: AppConstants.CONTACT_TEL)
            R.id.tv_driver_name -> this.callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            // Opens the same detail route with the same extras as tapping the row itself.
            R.id.layout_protocol -> ARouter.getInstance()
                .build("/common/DetailForClientActivity")
                .withString("WAYBILL_ID", t.id ?: "")
                .withInt("WAYBILL_STATUS", t.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun replaceList(list: List<WaybillBean>) {
        // Replaces the adapter's rows with a freshly loaded page; addListAtEnd below appends the
        // next page instead.
        this.mAdapter?.replaceList(list as MutableList<WaybillBean>)
    }

    @Suppress("UNCHECKED_CAST")
    override fun addListAtEnd(list: List<WaybillBean>) {
        this.mAdapter?.addListAtEnd(list as MutableList<WaybillBean>)
    }
}
