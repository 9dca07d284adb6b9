/*
 * Shows the inquiry-price list for one status in a pull-to-refresh view and sends a price quote
 * for a row the user taps. The status comes from the fragment arguments and goes to both the view
 * model and the row adapter. A tap stores the row as currBean and opens a reused quote dialog. The
 * quoteRes observer then shows either a success tip, which refreshes the list when dismissed, or
 * the returned message as a toast.
 */
package com.vellario.tms.ui.workbench.widget

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.InquiryPriceBean
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.SuccessTipDialog
import com.vellario.tms.adapters.InquiryPriceAdapter
import com.vellario.tms.ui.workbench.viewmodel.impl.InquiryPriceListVMImpl
import com.vellario.tms.widgets.dialog.QuotedPriceDialog
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast

class InquiryPriceFragment : BasePullFragment<InquiryPriceListVMImpl, InquiryPriceBean>() {

    private var status = 2
    private var mDialog: QuotedPriceDialog? = null
    private var mSuccessDialog: SuccessTipDialog? = null
    private var mAdapter: InquiryPriceAdapter? = null
    /**
     * The row tapped last; the success tip reads its route fields, so it stays set until the next
     * tap.
     */
    private var currBean: InquiryPriceBean? = null

    companion object {
        /**
         * Stores status under STATUS in the arguments, which initViewAndData reads back with 2 as
         * the default.
         */
        fun newInstance(status: Int): InquiryPriceFragment {
            val fragment = InquiryPriceFragment()
            val bundle = Bundle()
            bundle.putInt("STATUS", status)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initViewModel(): Class<InquiryPriceListVMImpl> = InquiryPriceListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        status = arguments?.getInt("STATUS", status) ?: status
        // Set before initView builds the adapter, so the view model and the rows use the same
        // status.
        mViewModel?.status = status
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
        mViewModel?.listValue?.observe(this, Observer {
            it?.also {
                loadSuccess(it)
            }
        })
        mViewModel?.errorValue?.observe(this, Observer {
            it?.also { loadError(it.message, it.isHandle) }
        })
        mViewModel?.quoteRes?.observe(this, Observer {
            it?.also {
                // Closes the loading dialog that the quote button opened, for both outcomes.
                stopLoadingDialog()
                if (it.isHandle) {
                    showSuccessDialog()
                } else {
                    QToast.show(mContext, it.message)
                }
            }
        })
    }

    private fun initView() {
        mAdapter = InquiryPriceAdapter(mContext!!, status)
        mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<InquiryPriceBean> {
            override fun onHolderClick(view: View, t: InquiryPriceBean, position: Int) {
                currBean = t
                showQuoteDialog(t)
            }
        })
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
    }

    private fun showQuoteDialog(bean: InquiryPriceBean) {
        // Created once and reused; clearDialog wipes the previous entry, and the listener is
        // replaced on each call so it quotes the bean just tapped.
        if (mDialog == null) mDialog = QuotedPriceDialog(mContext!!)
        mDialog?.clearDialog()
        mDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                startLoadingDialog()
                // A missing id is sent as an empty string and a missing price as "0.00".
                mViewModel?.quote(bean.id ?: "", mDialog?.price ?: "0.00")
            }
        })
        mDialog?.show()
    }

    private fun showSuccessDialog() {
        // Combines the tapped row's route with the price still held by the quote dialog, which is
        // cleared only when the dialog next opens.
        val stringBuilder = StringBuffer()
                .append("线路：").append(currBean?.sendFirst).append("-").append(currBean?.reciveFirst).append("\n")
                .append("单价报价：").append(mDialog?.price ?: 0.00).append("元")
        if (mSuccessDialog == null) mSuccessDialog = SuccessTipDialog(mContext!!)
        mSuccessDialog?.setTitleText("已报价")
        mSuccessDialog?.setTipText(stringBuilder.toString())
        // Dismissing the tip triggers a refresh, so the list reloads after a successful quote.
        mSuccessDialog?.setOnDismissListener { _ ->
            mPullRefresh?.autoRefresh()
        }
        mSuccessDialog?.show()
    }

    override fun replaceList(list: List<InquiryPriceBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<InquiryPriceBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // An open quote dialog is dismissed whenever the fragment stops; the next tap reopens it
        // cleared.
        if (mDialog?.isShowing == true) {
            mDialog?.dismiss()
        }
    }

}
