/*
 * Shows a pull-to-refresh list of orders for the HAS_DISPATCH status, with a drop-down filter, a
 * link to the order detail, a link to the waybill detail and order cancellation. The view model is
 * told the status at setup, and its LiveData values (filter items, list pages, errors and the
 * cancel result) are observed in bindData and pushed into the adapter, the pop or dialogs. Picking
 * a filter or closing the cancel-success dialog triggers a fresh refresh. One TipWithIconDialog
 * instance is reused for both the confirm and the success prompts.
 */
package com.vellario.dispatch.ui.order.widget

import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.OrderBean
import com.vellario.common.enums.OrderStatus
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipWithIconDialog
import com.vellario.common.widgets.pop.DropDownPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.OrderHasDispatchAdapter
import com.vellario.dispatch.ui.order.viewmodel.impl.OrderListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast

/**
 * Describe：运单已派发
 */
class HasDispatchFragment : BasePullFragment<OrderListVMImpl, OrderBean>() {

    private var mAdapter: OrderHasDispatchAdapter? = null
    private var mTipDialog: TipWithIconDialog? = null
    private var mStatusPop: DropDownPop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_has_dispatch
    }

    override fun initViewModel(): Class<OrderListVMImpl> {
        return OrderListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Stores the dispatched-status key on the view model before any load, so later loadData
        // calls can read it.
        mViewModel?.orderStatus = OrderStatus.HAS_DISPATCH.key
        initView()
    }

    override fun beginLoad() {
        // The first load starts through the pull view's refresh animation rather than by calling
        // loadData directly.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // The pop is built lazily, so this only reaches it once initStatusPop has assigned
        // mStatusPop; a value arriving earlier finds null and is dropped.
        mViewModel?.filterValue?.observe(this, Observer {
            mStatusPop?.replaceList(it)
        })
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
        // Closes the loading dialog opened on confirm; isHandle true means the cancel went
        // through, otherwise the message is toasted.
        mViewModel?.cancelRes?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                showCancelSuccessDialog()
            } else {
                QToast.show(mContext, it.message)
            }
        })
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        mAdapter = OrderHasDispatchAdapter(mContext!!)
        val layoutManager = LinearLayoutManager(mContext)
        initPullView(true, layoutManager, mAdapter)
        //点击item
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // position indexes the adapter's own list, and a null order id is passed on as an
                // empty string.
                val orderBean = mAdapter!!.mList[position]
                DetailActivity.openActivity(mContext!!, orderBean.id ?: "")
            }
        })
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<OrderBean> {
            override fun onHolderClick(v: View, t: OrderBean, position: Int) {
                if (v.id == R.id.btn_cancel_order) {
                    showCancelDialog(t.id ?: "")
                } else if (v.id == R.id.tv_waybill_no) {//运单号跳转
                    // Opens the waybill detail by router path, carrying the waybill id (empty if
                    // null) and status as extras.
                    ARouter.getInstance().build("/common/DetailActivity")
                            .withString("WAYBILL_ID", t.orderWaybillId ?: "")
                            .withInt("WAYBILL_STATUS", t.orderWaybillStatus)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                }
            }
        })
        // The filter pop is created on first tap only; image level 1 marks the arrow as open, and
        // the dismiss listener resets it to 0.
        requireView().findViewById<LinearLayout>(R.id.layout_search).setOnClickListener {
            if (mStatusPop == null) {
                initStatusPop()
            }
            requireView().findViewById<AppCompatImageView>(R.id.iv_status).setImageLevel(1)
            mStatusPop?.showAsDropDown(requireView().findViewById<LinearLayout>(R.id.layout_search))
        }
    }

    /**
     * 初始化筛选菜单
     */
    private fun initStatusPop() {
        mStatusPop = DropDownPop(mContext!!)
        mStatusPop!!.setOnItemClickListener(object : DropDownPop.OnItemClickListener {
            override fun onItemClick(keyValueBean: KeyValueBean) {
                requireView().findViewById<AppCompatTextView>(R.id.tv_status).text = keyValueBean.value
                // The chosen key becomes the view model's waybill filter, and the refresh reloads
                // the list with it.
                mViewModel?.wayBillStatus = keyValueBean.key
                mPullRefresh?.autoRefresh()
            }
        })
        mStatusPop?.setOnDismissListener {
            requireView().findViewById<AppCompatImageView>(R.id.iv_status).setImageLevel(0)
        }
        // Called after mStatusPop is assigned so the filterValue observer has a pop to fill.
        mViewModel?.initFilter(OrderStatus.HAS_DISPATCH.key)
    }

    /**
     * 取消订单
     */
    private fun showCancelDialog(orderId: String) {
        // The same dialog also serves the success prompt, so title, texts, buttons, icon and
        // listener are all set again on every call.
        if (mTipDialog == null) {
            mTipDialog = TipWithIconDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_cancel_order_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_order_tip)
        mTipDialog?.setCancelBtn(R.string.btn_no)
        mTipDialog?.setConfirmBtn(R.string.btn_ok)
        mTipDialog?.setIcon(R.mipmap.icon_cancel_order_tip)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(v: View) {
                // Only the confirm button cancels; the loading dialog stays up until the cancelRes
                // observer closes it.
                if (v.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    mViewModel?.cancelOrder(orderId)
                }
            }
        })
        mTipDialog?.show()
    }

    /**
     * 取消成功
     */
    private fun showCancelSuccessDialog() {
        if (mTipDialog == null) {
            mTipDialog = TipWithIconDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_cancel_order_success_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_order_success)
        mTipDialog?.setCancelBtn(R.string.btn_back)
        mTipDialog?.setIcon(R.mipmap.icon_cancel_order_success)
        mTipDialog?.showConfirm(false)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(v: View) {
                // Pressing back reloads the list so the cancelled order no longer shows in its old
                // state.
                if (v.id == R.id.btn_cancel) {
                    mPullRefresh?.autoRefresh()
                }
            }
        })
        mTipDialog?.show()
    }

    /**
     * The loaded page goes to the adapter; replaceList swaps the whole list while addListAtEnd
     * below appends.
     */
    @Suppress("UNCHECKED_CAST")
    override fun replaceList(list: List<OrderBean>) {
        mAdapter?.replaceList(list)
    }

    @Suppress("UNCHECKED_CAST")
    override fun addListAtEnd(list: List<OrderBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // The pop and dialog are closed when the fragment stops, so neither is left open over a
        // hidden screen; the null check guards the !!.
        if (mStatusPop != null && mStatusPop?.isShowing!!) {
            mStatusPop?.dismiss()
        }
        if (mTipDialog != null && mTipDialog?.isShowing!!) {
            mTipDialog?.dismiss()
        }
    }

}
