/*
 * Shows a pull-to-refresh list of waybills supplied by WaybillListVMImpl, with a drop-down that
 * filters the list by pick-up date. Setup selects list type 2 on the view model and builds the
 * adapter, and beginLoad starts the first refresh. Three LiveData observers route the results:
 * listValue goes to loadSuccess, errorValue goes to loadError, and pickUpDateValue fills the date
 * pop. Loaded pages come back through replaceList and addListAtEnd into the adapter.
 */
package com.vellario.staff.ui.waybill.widget

import android.view.View
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.staff.R
import com.vellario.staff.adapters.WaybillUnSignAdapter
import com.vellario.staff.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import kotlinx.android.synthetic.main.fragment_staff_waybill_list.*

/**
 *  未签收运单
 */
class UnSignFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
    CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {
    private var mAdapter: WaybillUnSignAdapter? = null
    private var mPickUpDatePop: DropDownPop? = null

    override fun getLayoutId(): Int = R.layout.fragment_staff_waybill_list

    override fun initViewModel(): Class<WaybillListVMImpl>? = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // The type is set before initView and before any load starts, so every request from this
        // fragment uses type 2.
        mViewModel?.setType(2)
        initView()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    // When the view model is null, the elvis fallback makes this return Unit, so no load happens.
    override fun loadData(isPush: Boolean) = mViewModel?.loadData(isPush) ?: Unit

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer { loadSuccess(it) })
        mViewModel?.errorValue?.observe(this, Observer { loadError(it.message, it.isHandle) })
        // The date options are only requested from initPickUpDatePop after the pop has been
        // created, so these updates reach an existing pop; the safe call ignores anything that
        // arrives before that.
        mViewModel?.pickUpDateValue?.observe(this, Observer { mPickUpDatePop?.replaceList(it) })
    }

    private fun initView() {
        mAdapter = WaybillUnSignAdapter(mContext!!)
        mAdapter?.setOnHolderClick(this)
        // Tapping a row opens the detail route with the row's id, or an empty string when the id
        // is null, and its newStatus.
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val waybillBean = mAdapter!!.mList[position]

            ARouter
                .getInstance()
                .build("/common/DetailForClientActivity")
                .withString("WAYBILL_ID", waybillBean.id ?: "")
                .withInt("WAYBILL_STATUS", waybillBean.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        tv_pickup_date.setOnClickListener {
            // The pop is created the first time the label is tapped, so the date options are only
            // fetched on that tap and reused afterwards.
            if (null == mPickUpDatePop) {
                initPickUpDatePop()
            }
            // Level 1 marks the arrow as open; the dismiss listener set in initPickUpDatePop puts
            // it back to 0.
            iv_pickup_date.setImageLevel(1)
            mPickUpDatePop?.showAsDropDown(layout_search)
        }
    }

    private fun initPickUpDatePop() {
        mPickUpDatePop = DropDownPop(mContext!!)
        mPickUpDatePop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                tv_pickup_date.text = bean.value
                // A null key is stored as an empty string, then the refresh reloads the list with
                // the chosen date.
                mViewModel?.setPickUpDate(bean.keyStr ?: "")
                mPullRefresh?.autoRefresh()
            }
        })
        mPickUpDatePop?.setOnDismissListener(PopupWindow.OnDismissListener {
            iv_pickup_date.setImageLevel(0)
        })

        mViewModel?.initPickUpDate()
    }

    // Each call icon dials the matching phone on the waybill and falls back to
    // AppConstants.CONTACT_TEL when that number is null; taps on other views do nothing.
    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            R.id.iv_call_receive -> callTel(t.receiveTel ?: AppConstants.CONTACT_TEL)
            R.id.iv_call_dispatcher -> callTel(t.staffTel ?: AppConstants.CONTACT_TEL)
            R.id.tv_driver_name -> callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
        }
    }

    // replaceList swaps out the adapter's whole list, while addListAtEnd below appends a page
    // after the rows already shown.
    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }

}
