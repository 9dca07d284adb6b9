/*
 * Shows a pull-to-refresh list of orders in the undispatched status and lets the user open an
 * order's detail or cancel it. The status key is set on the view model before loading, loadData
 * passes the refresh flag through, and three LiveData streams carry results back: the list, load
 * errors, and the cancel result. A single TipDialog is reused for both the cancel confirmation and
 * the success notice, so each show resets its texts and listener. The list auto-refreshes on every
 * resume, and any open dialog is dismissed on stop.
 */
package com.vellario.dispatch.ui.order.widget

import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.OrderBean
import com.vellario.common.enums.OrderStatus
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.OrderUnDispatchAdapter
import com.vellario.dispatch.ui.order.viewmodel.impl.OrderListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast

class UnDispatchFragment : BasePullFragment<OrderListVMImpl, OrderBean>() {

    /**
     * Shared by both dialogs; created on first use and kept for the fragment's lifetime.
     */
    private var mTipDialog: TipDialog? = null
    /**
     * Built in initView; item clicks read its mList by position.
     */
    private var mAdapter: OrderUnDispatchAdapter? = null

    override fun beginLoad() {
        //不用处理
    }

    override fun initViewModel(): Class<OrderListVMImpl> {
        return OrderListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Set before the first refresh so every load runs with the undispatched status key.
        mViewModel?.orderStatus = OrderStatus.UN_DISPATCH.getKey()
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list each time the fragment becomes visible again.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        // The isPush flag comes from the base pull view and is passed on unchanged.
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer { bean ->
            loadSuccess(bean)
        })

        mViewModel?.getErrorValue()?.observe(this, Observer { bean ->
            loadError(bean.message, bean.isHandle)
        })
        // The loading dialog started on confirm is closed first; when isHandle is true the success
        // dialog opens, otherwise the message is toasted.
        mViewModel?.cancelRes?.observe(this, Observer { bean ->
            stopLoadingDialog()
            if(bean.isHandle){
                showCancelSuccessDialog()
            }else{
                QToast.show(mContext, bean.message)
            }
        })
    }

    private fun initView() {
        mAdapter = OrderUnDispatchAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Position indexes the adapter list directly; a null order id opens the detail
                // with an empty string.
                val bean = mAdapter!!.mList[position]
                DetailActivity.openActivity(mContext!!, bean.id ?: "")
            }

        })
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<OrderBean> {
            override fun onHolderClick(view: View, t: OrderBean, position: Int) {
                when (view.id) {
                    // Only the cancel button is handled; clicks on other view ids are ignored.
                    R.id.btn_cancel -> {
                        showCancelDialog(t.id ?: "")
                    }
                }
            }

        })
    }

    /**
     * 显示提醒Dialog
     */
    private fun showCancelDialog(id: String) {
        // The dialog may have been set up as the success notice, so the texts and listener are set
        // again on each call.
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_cancel_order_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_undispatch_order)
        mTipDialog?.setCancelBtn(R.string.btn_no)
        mTipDialog?.setConfirmBtn(R.string.btn_ok)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the confirm button starts the cancellation; any other button does nothing
                // here.
                if (view.id == R.id.btn_confirm) {
                    // Stays up until the cancelRes observer stops it.
                    startLoadingDialog()
                    mViewModel?.cancelOrder(id)
                }
            }
        })
        mTipDialog?.show()
    }

    /**
     * 显示取消成功Dialog
     */
    private fun showCancelSuccessDialog() {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }

        mTipDialog?.setTitleRes(R.string.tip_cancel_order_success_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_order_success)
        mTipDialog?.setCancelBtn(R.string.btn_back)

        // Hides the confirm button so that only the back button remains.
        mTipDialog?.showConfirm(false)

        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Going back refreshes the list so it reflects the cancellation.
                if (view.id == R.id.btn_cancel) {
                    mPullRefresh?.autoRefresh()
                }
            }
        })
        mTipDialog?.show()
    }

    /**
     * Called by the base class to replace the adapter's whole list.
     */
    override fun replaceList(list: List<OrderBean>) {
        mAdapter?.replaceList(list)
    }

    /**
     * Called by the base class to append a further page to the adapter.
     */
    override fun addListAtEnd(list: List<OrderBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // Closes a dialog that is still open so it does not outlive the visible fragment.
        if (mTipDialog != null && mTipDialog!!.isShowing) {
            mTipDialog?.dismiss()
        }
    }

}
