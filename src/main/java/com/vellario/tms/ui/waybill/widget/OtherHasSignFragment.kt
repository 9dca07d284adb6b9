/*
 * Shows a pull-to-refresh list of waybills from a WaybillListVMImpl that is set to type 2 with
 * otherOrder enabled. Loading is handed to the view model. Its listValue and errorValue LiveData
 * feed loadSuccess and loadError, and replaceList and addListAtEnd pass result lists to the
 * adapter. Tapping a row opens the detail screen with the waybill id and status. Tapping inside a
 * row opens the evaluation screen or dials the driver.
 */
package com.vellario.tms.ui.waybill.widget

import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.tms.R
import com.vellario.tms.adapters.OtherWaybillHasSignAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

class OtherHasSignFragment: BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    private var mAdapter: OtherWaybillHasSignAdapter? = null

    override fun initViewModel(): Class<WaybillListVMImpl>? = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // These two settings set this list apart from OtherTransportingFragment, which uses the
        // same view model class with type 1.
        mViewModel?.type = 2
        mViewModel?.otherOrder = true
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
        // The observers are tied to this fragment's lifecycle, so they stop getting values once it
        // is destroyed.
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
        mViewModel?.refreshFilter?.observe(this, Observer {
            // A filter change reloads the list only when isInFragment() returns true. Otherwise
            // this instance ignores it.
            if (isInFragment()) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    private fun initView() {
        // This throws if mContext is null, so initView can run only once the fragment has a
        // context.
        val adapter = OtherWaybillHasSignAdapter(mContext?:throw NullPointerException())
        this.mAdapter = adapter
        adapter.onHolderClick = this
        adapter.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            val waybillBean = mAdapter!!.mList[i]
            ARouter.getInstance()
                .build("/common/DetailActivity")
                .withString("WAYBILL_ID", waybillBean.id?:"")
                .withInt("WAYBILL_STATUS", waybillBean.newStatus)
                .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                .navigation()
        }
        initPullView(true, LinearLayoutManager(mContext), adapter)
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when(view.id) {
            R.id.btn_check_my_evaluation -> {
                ARouter.getInstance()
                    .build("/common/CheckEvaluationActivity")
                    .withString("WAYBILL_ID", t.id?:"")
                    .withBoolean("IS_STAFF", false)
                    .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                    .navigation()
            }
            // The driver name acts as a call button. If driverTel is null,
            // AppConstants.CONTACT_TEL is dialled instead.
            R.id.tv_driver_name -> {
                callTel(t.driverTel?:AppConstants.CONTACT_TEL)
            }
        }
    }

    override fun replaceList(list: List<WaybillBean>) {
        // The cast only changes the static type to match the adapter's parameter. The same list
        // object is passed on, not a copy.
        mAdapter?.replaceList(list as MutableList<WaybillBean>?)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list as MutableList<WaybillBean>?)
    }
}
