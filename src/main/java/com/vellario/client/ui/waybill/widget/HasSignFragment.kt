/*
 * Shows a client's waybills of type 3 in a pull-to-refresh list, with a dropdown that filters by
 * pickup date. initViewAndData sets the type and then builds the views. Refresh and load-more
 * requests arrive at loadData, which hands them to WaybillListVMImpl. bindData forwards the view
 * model's pages, errors and date options to loadSuccess, loadError and the dropdown. The dropdown
 * is created on the first tap; choosing a date stores its key as pickUpDate and refreshes the
 * list. Tapping a row opens its detail, and the buttons in a row open the evaluation or complaint
 * screens or call the driver.
 */
package com.vellario.client.ui.waybill.widget

import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.client.adapters.WaybillHasSignAdapter
import com.vellario.client.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import kotlinx.android.synthetic.main.fragment_client_waybill_list.*

/**
 * description: 运单列表
 */
class HasSignFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
    CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    private var mAdapter: WaybillHasSignAdapter? = null
    private var mPickUpDatePop: DropDownPop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_client_waybill_list
    }

    override fun initViewModel(): Class<WaybillListVMImpl> {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // The type must be in place before the first load, because every request reads it.
        mViewModel?.type = 3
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
        mViewModel?.listValue?.observe(this, { pageBean ->
            loadSuccess(pageBean)
        })
        mViewModel?.errorValue?.observe(this, { resBean ->
            loadError(resBean.message, resBean.isHandle)
        })
        mViewModel?.pickUpDateValue?.observe(this, {
            // Dates are only requested after mPickUpDatePop has been assigned, so the popup exists
            // when this observer fires.
            mPickUpDatePop?.replaceList(it)
        })
    }

    /**
     * 初始化View
     */
    private fun initView() {
        mAdapter = WaybillHasSignAdapter(mContext!!)
        mAdapter?.setOnHolderClick(this)
        mAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, i, _ ->
            val bean = mAdapter?.mList!![i]
            ARouter.getInstance().build("/common/DetailForClientActivity")
                .withString("WAYBILL_ID", bean.id ?: "")
                .withInt("WAYBILL_STATUS", bean.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        })
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        // The first tap builds the popup. Image level 1 marks the popup as open, and the dismiss
        // listener sets it back to 0.
        tv_pickup_date.setOnClickListener {
            if (mPickUpDatePop == null) {
                initPickUpDatePop()
            }
            iv_pickup_date.setImageLevel(1)
            mPickUpDatePop?.showAsDropDown(layout_search)
        }
    }

    /**
     * 初始化提货时间弹框
     */
    private fun initPickUpDatePop() {
        mPickUpDatePop = DropDownPop(mContext!!)
        mPickUpDatePop?.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(bean: KeyValueBean) {
                tv_pickup_date.text = bean.value
                // A null keyStr becomes an empty string. autoRefresh then reloads the list with
                // the new filter.
                mViewModel?.pickUpDate = bean.keyStr ?: ""
                mPullRefresh?.autoRefresh()
            }
        })
        mPickUpDatePop?.setOnDismissListener(PopupWindow.OnDismissListener {
            iv_pickup_date.setImageLevel(0)
        })
        // This must run after mPickUpDatePop is assigned at the top of this method, because the
        // pickUpDateValue observer writes into it.
        mViewModel?.initPickUpDate()
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        // Handles the buttons inside a row by their view id; taps on the row itself go to the item
        // click listener set in initView.
        when (view.id) {
            R.id.btn_check_evaluation -> { //查看评价
                ARouter.getInstance().build("/common/CheckEvaluationActivity")
                    .withString("WAYBILL_ID", t.id ?: "")
                    .withBoolean("IS_STAFF", false)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }
            R.id.btn_complaint -> { //投诉
                ARouter.getInstance().build("/common/ComplaintActivity")
                    .withString("WAYBILL_ID", t.id ?: "")
                    .withString("CAR_NUM", t.camionPlateNo ?: "")
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            }
            R.id.iv_call_driver -> { //拨打电话
                // Falls back to AppConstants.CONTACT_TEL when the waybill has no driver phone
                // number.
                callTel(t.driverTel?:AppConstants.CONTACT_TEL)
            }
        }
    }

    /**
     * 刷新列表
     */
    override fun replaceList(list: List<WaybillBean>) {
        // Does nothing if the adapter has not been created yet by initView.
        mAdapter?.replaceList(list)
    }

    /**
     * 加载更多
     */
    override fun addListAtEnd(list: List<WaybillBean>) {
        // Appends the next page to the end of the adapter's list; like replaceList, it does
        // nothing before initView.
        mAdapter?.addListAtEnd(list)
    }
}
