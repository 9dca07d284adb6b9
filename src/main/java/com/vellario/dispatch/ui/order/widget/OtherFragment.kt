/*
 * Shows a pull-to-refresh list of orders filtered by one order status, starting with the finished
 * status. The view model does the paging, and the observers in bindData pass its results to
 * loadSuccess or loadError; the replaceList and addListAtEnd overrides write pages into the
 * adapter. A status drop-down is built only on the first tap of the search bar, and its options
 * are requested from the view model at that point. Choosing an option changes the view model's
 * status and reloads the list. Tapping a row, the copy button or the waybill number each opens a
 * different screen for that order.
 */
package com.vellario.dispatch.ui.order.widget

import android.view.View
import android.widget.AdapterView
import android.widget.PopupWindow

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.OrderBean
import com.vellario.common.enums.OrderStatus
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.OrderOtherAdapter
import com.vellario.dispatch.ui.order.viewmodel.impl.OrderListVMImpl
import com.vellario.dispatch.ui.workbench.widget.InputOrderActivity
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import kotlinx.android.synthetic.main.fragment_order_has_dispatch.*

/**
 * 显示结束订单
 */
class OtherFragment: BasePullFragment<OrderListVMImpl, OrderBean>() {

  private var mAdapter: OrderOtherAdapter? = null

  private var mStatusPop: DropDownPop? = null

  override fun getLayoutId() = R.layout.fragment_order_has_dispatch

  override fun initViewModel() = OrderListVMImpl::class.java

  override fun initViewAndData() {
    super.initViewAndData()
    // The finished status is the default query, and initView sets tv_status to the same label so
    // that the header matches the first load.
    mViewModel?.orderStatus = OrderStatus.FINISH.key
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
    // initFilter is called only from initStatusPop, after mStatusPop has been assigned, so
    // requested options find a pop to fill.
    mViewModel?.filterValue?.observe(this, Observer {
      mStatusPop?.replaceList(it)
    })
    mViewModel?.listValue?.observe(this, Observer {
      loadSuccess(it)
    })
    mViewModel?.errorValue?.observe(this, Observer {
      loadError(it.message, it.isHandle)
    })
  }

  private fun initView() {
    mAdapter = OrderOtherAdapter(mContext!!)
    initPullView(true, LinearLayoutManager(mContext), mAdapter)

    mAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, i, _ ->
      val bean = mAdapter!!.mList[i]
      // A missing id is passed on as an empty string.
      DetailActivity.openActivity(mContext!!, bean.id?:"")
    })

    mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<OrderBean> {
      override fun onHolderClick(view: View, t: OrderBean, position: Int) {
        // Holder clicks are dispatched by view id, and taps on any other child view are ignored.
        if (view.id == R.id.btn_copy_order) {
          //复制
          InputOrderActivity.openActivity(mContext!!, t.id)
        } else if (view.id == R.id.tv_waybill_no) {
          // The waybill screen is opened by route path, and a null waybill id is sent as an empty
          // string.
          ARouter.getInstance().build("/common/DetailActivity")
              .withString("WAYBILL_ID", t.orderWaybillId ?: "")
              .withInt("WAYBILL_STATUS", t.orderWaybillStatus)
              .withTransition(R.anim.left_right_in, R.anim.left_right_out)
              .navigation()
        }
      }

    })
    tv_status.text = OrderStatus.FINISH.value
    layout_search.setOnClickListener {
      // The pop is created lazily, so a fragment that never opens the filter never builds it or
      // requests its options.
      if (mStatusPop == null) {
        initStatusPop()
      }
      // Level 1 shows the arrow as open; the dismiss listener below sets it back to 0.
      iv_status.setImageLevel(1)
      mStatusPop?.showAsDropDown(layout_search)
    }
  }

  private fun initStatusPop() {
    mStatusPop = DropDownPop(mContext!!)
    mStatusPop?.setOnItemClickListener(object :DropDownPop.OnItemClickListener {
      override fun onItemClick(bean: KeyValueBean) {
        tv_status.text = bean.value
        mViewModel?.orderStatus = bean.key
        // The header label and the query status are changed together before the refresh, so the
        // reloaded list matches the label.
        mPullRefresh?.autoRefresh()
      }
    })
    mStatusPop?.setOnDismissListener(PopupWindow.OnDismissListener {
      iv_status.setImageLevel(0)
    })
    // The options are requested with the OTHER key and come back through the filterValue observer.
    mViewModel?.initFilter(OrderStatus.OTHER.key)
  }

  override fun replaceList(list: List<OrderBean>) {
    mAdapter?.replaceList(list)
  }

  override fun addListAtEnd(list: List<OrderBean>) {
    mAdapter?.addListAtEnd(list)
  }

  override fun onStop() {
    super.onStop()
    // The pop is dismissed when the fragment stops so that it is not left on screen after the
    // fragment is gone.
    if (mStatusPop != null && mStatusPop!!.isShowing) {
      mStatusPop!!.dismiss()
    }
  }
}
