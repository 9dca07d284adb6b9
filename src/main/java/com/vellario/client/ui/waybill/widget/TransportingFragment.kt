/*
 * Shows a pull-to-refresh list of waybills for view-model type 1 and lets the user filter it by a
 * pick-up date chosen from a drop-down. initViewAndData sets the type before the adapter is built.
 * bindData then routes the view model's list, error and date-option LiveData into loadSuccess,
 * loadError and the drop-down. Tapping a row opens the client detail screen through ARouter with
 * the waybill's id and status, and tapping the phone or driver views inside a row dials the
 * matching number. Picking a date stores its key on the view model and triggers a refresh, so the
 * next load carries the new filter.
 */
package com.vellario.client.ui.waybill.widget

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.client.adapters.WaybillTransportingAdapter
import com.vellario.client.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

import kotlinx.android.synthetic.main.fragment_client_waybill_list.*

class TransportingFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    // The row click handlers read rows from this adapter, and replaceList and addListAtEnd feed
    // loaded pages into it.
    private var mAdapter: WaybillTransportingAdapter? = null
    // Built lazily on the first tap of the date field and null until then, so date options
    // delivered before that tap are dropped by the safe call in bindData.
    private var mPickUpDatePop: DropDownPop? = null

    override fun getLayoutId(): Int = R.layout.fragment_client_waybill_list

    override fun initViewModel(): Class<WaybillListVMImpl> = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // Set before initView and before the first refresh, so the view model already holds type 1
        // whenever loadData runs.
        mViewModel?.type = 1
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
        mViewModel?.pickUpDateValue?.observe(this, { list ->
            mPickUpDatePop?.replaceList(list)
        })
    }

    private fun initView() {
        mAdapter = WaybillTransportingAdapter(mContext!!).also {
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
        tv_pickup_date.setOnClickListener {
            if (mPickUpDatePop == null) {
                initPickUpDatePop()
            }
            // Level 1 switches the arrow icon while the drop-down is open, and the dismiss
            // listener below puts it back to level 0.
            iv_pickup_date.setImageLevel(1)
            mPickUpDatePop?.showAsDropDown(layout_search)
        }
    }

    private fun initPickUpDatePop() {
        mPickUpDatePop = DropDownPop(mContext!!).also {
            it.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
                override fun onItemClick(bean: KeyValueBean) {
                    tv_pickup_date.text = bean.value
                    // A null key is stored as an empty string, and the auto refresh that follows
                    // reloads the list with the chosen date.
                    mViewModel?.pickUpDate = bean.keyStr.orEmpty()
                    mPullRefresh?.autoRefresh()
                }
            })
        }
        mPickUpDatePop?.setOnDismissListener {
            iv_pickup_date.setImageLevel(0)
        }
        // Requested only after the drop-down exists, so the options that the pickUpDateValue
        // observer receives are placed in it.
        mViewModel?.initPickUpDate()
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            R.id.iv_call_receive//联系收货人
            -> {
                // Each call button dials the waybill's own number and falls back to
                // AppConstants.CONTACT_TEL when that number is null.
                callTel(t.receiveTel ?: AppConstants.CONTACT_TEL)
            }
            R.id.iv_call_dispatcher//配单员
            -> {
                callTel(t.staffTel ?: AppConstants.CONTACT_TEL)
            }
            R.id.tv_driver_name//司机
            -> {
                callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            }
        }
    }

    // replaceList swaps in a fresh page after a refresh, and addListAtEnd appends a further page.
    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }
}
