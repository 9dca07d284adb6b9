/*
 * Lists waybills in a pull-to-refresh view backed by the WaybillListVMImpl view model, set up with
 * type 2 and with otherOrder off. Refreshes start on first load, on every resume, when the
 * fragment is shown again, and when the view model's refreshFilter emits. Each refresh goes
 * through loadData to the view model. Its list and error values are observed and passed to
 * loadSuccess and loadError. replaceList and addListAtEnd fill the adapter, and row or button taps
 * open detail or action screens for the tapped waybill.
 */
package com.vellario.tms.ui.waybill.widget

import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.tms.R
import com.vellario.tms.adapters.MyWaybillHasSignAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

import timber.log.Timber

/**
 * 我的运单-已签收运单
 */
class MyHasSignFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    override fun initViewModel(): Class<WaybillListVMImpl> = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // These filter values are set once at setup, so each later loadData call from this
        // fragment uses them.
        mViewModel?.type = 2
        mViewModel?.otherOrder = false

        initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume reloads the list whenever the user returns from a screen
        // opened here.
        mPullRefresh?.autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.e("hidden = $hidden")
        // Only a change to visible triggers a refresh; hiding the fragment loads nothing.
        if (!hidden) {
            mPullRefresh?.autoRefresh()
        }
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()

        // The observers use this fragment as lifecycle owner, so updates arrive only while it is
        // active.
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message,it.isHandle)
        })

        // A refreshFilter emission reloads only when isInFragment() returns true.
        mViewModel?.refreshFilter?.observe(this, Observer {
            if (isInFragment()) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    private var mAdapter: MyWaybillHasSignAdapter? = null

    private fun initView() {
        // mContext!! throws if the context is null; the adapter must exist before initPullView
        // receives it.
        mAdapter = MyWaybillHasSignAdapter(mContext!!)
        mAdapter?.setOnHolderClick(this)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        // The row index i indexes straight into mAdapter.mList; a null waybill id is sent as an
        // empty string.
        mAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { adapterView, view, i, l ->
            val bean = mAdapter!!.mList[i]

            ARouter.getInstance().build("/common/DetailActivity")
                    .withString("WAYBILL_ID", bean.id ?: "")
                    .withInt("WAYBILL_STATUS", bean.newStatus)
                    .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                    .navigation()
        })
    }

    /**
     * Each button is matched by view id; any other id does nothing, and null ids become empty
     * strings.
     */
    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            R.id.btn_evaluation_consignor -> {
                EvaluateConsignorActivity.openActivity(mContext!!,t.id?:"",t.goodsListStr,t.sendClientAddressName,t.sendAllAddress)
            }
            R.id.btn_manage_transport_bill -> {
                ManageTransportBillActivity.openActivity(mContext!!,t.id?:"",t.camionPlateNo?:"")
            }
            R.id.btn_complaint -> {
                ComplaintActivity.openActivity(mContext!!,t.id?:"")
            }
            R.id.btn_check_evaluation -> {
                ARouter.getInstance().build("/common/CheckEvaluationActivity")
                        .withString("WAYBILL_ID", t.id ?: "")
                        .withBoolean("IS_STAFF",false)
                        .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                        .navigation()
            }
        }
    }

    /**
     * If the adapter has not been created yet, these list updates are silently dropped.
     */
    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }
}
