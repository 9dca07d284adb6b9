/*
 * Shows a pull-to-refresh list of waybills from WaybillListVMImpl, with the view model's type
 * fixed to 2. bindData connects the view model's list, error and pick-up-date LiveData to the
 * adapter, the base load handlers and the date dropdown. Tapping a row opens the client detail
 * screen with that waybill's id and status. Tapping a phone view dials a number. The pick-up date
 * dropdown is built on first use; choosing an entry stores its key as a filter and triggers a
 * refresh.
 */
package com.vellario.client.ui.waybill.widget

import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.client.adapters.WaybillUnSignAdapter
import com.vellario.client.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter

import kotlinx.android.synthetic.main.fragment_client_waybill_list.*

/**
 * 客户运单列表-待签收
 */
class UnSignFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
        CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    private var mAdapter: WaybillUnSignAdapter? = null
    // 提货日期筛选框
    private var mPickUpDatePop: DropDownPop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_client_waybill_list
    }

    override fun initViewModel(): Class<WaybillListVMImpl> {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()

        // Every list this fragment loads uses list type 2.
        mViewModel?.setType(2)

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

        mViewModel?.listValue?.observe(this, Observer { loadSuccess(it) })
        mViewModel?.errorValue?.observe(this, Observer { loadError(it.message, it.isHandle) })
        // The date options are requested only from initPickUpDatePop, after the dropdown exists,
        // so the dropdown is normally there to fill. An emission that arrives while it is null is
        // dropped by the safe call.
        mViewModel?.pickUpDateValue?.observe(this, Observer {
            mPickUpDatePop?.replaceList(it)
        })
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        mAdapter = WaybillUnSignAdapter(mContext!!)
        mAdapter?.setOnHolderClick(this)

        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val item = mAdapter!!.mList[position]
            ARouter.getInstance().build("/common/DetailForClientActivity")
                    .withString("WAYBILL_ID", item.id ?: "")
                    .withInt("WAYBILL_STATUS", item.newStatus)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
        }
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        tv_pickup_date.setOnClickListener {
            // The first tap builds the dropdown, and that also starts the first request for its
            // date options.
            if (mPickUpDatePop == null) {
                initPickUpDatePop()
            }
            // The image level is 1 while the dropdown is open. The dismiss listener sets it back
            // to 0.
            iv_pickup_date.setImageLevel(1)
            mPickUpDatePop?.showAsDropDown(layout_search)
        }
    }

    private fun initPickUpDatePop() {
        mPickUpDatePop = DropDownPop(mContext!!)
        mPickUpDatePop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                tv_pickup_date.text = bean.value
                // A null key is stored as an empty string. The refresh then reloads the list under
                // the new filter.
                mViewModel?.setPickUpDate(bean.keyStr ?: "")
                mPullRefresh?.autoRefresh()
            }
        })
        mPickUpDatePop?.setOnDismissListener {
            iv_pickup_date.setImageLevel(0)
        }

        mViewModel?.initPickUpDate()
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            // Each number falls back to AppConstants.CONTACT_TEL when the waybill's own number is
            // null. Clicks on any other view do nothing.
            R.id.iv_call_receive -> callTel(t.receiveTel ?: AppConstants.CONTACT_TEL)
            R.id.iv_call_dispatcher -> callTel(t.staffTel ?: AppConstants.CONTACT_TEL)
            R.id.tv_driver_name -> callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
        }
    }


    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }
}
