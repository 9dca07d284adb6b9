/*
 * Shows a pull-to-refresh list of unreconciled bills with a running total, and lets the user
 * refuse or confirm each bill or phone for help. loadData hands the request to BillListVMImpl, and
 * the LiveData observers registered in bindData carry the results back into the list, the total
 * text, and the loading, toast or success dialogs. Refuse and confirm each open a confirmation
 * dialog, call the view model, and wait for refuseRes or passRes. The list is refreshed again on
 * resume, after a success dialog button and whenever refreshFilter emits. The three dialogs are
 * created lazily, reused across clicks, and dismissed in onStop.
 */
package com.vellario.tms.ui.bill.widget

import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.vellario.common.beans.BillBean
import com.vellario.common.beans.BillListBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.dialog.TipWithIconDialog
import com.vellario.tms.R
import com.vellario.tms.adapters.BillUnReconciliationAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.BillListVMImpl
import com.vellario.tms.widgets.dialog.ConfirmBillDialog
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.toast.QToast

class UnReconciliationFragment : BasePullFragment<BillListVMImpl, BillBean>(),
    CommonRecyclerAdapter.OnHolderClickListener<BillBean> {

    private var mTipDialog: TipDialog? = null
    private var mSuccessDialog: TipWithIconDialog? = null
    private var mPassDialog: ConfirmBillDialog? = null

    override fun getLayoutId(): Int = R.layout.fragment_bill_list

    override fun initViewModel(): Class<BillListVMImpl> {
        return BillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Set before initView and before the first load, which only starts from the autoRefresh in
        // onResume.
        mViewModel?.type = 2
        initView()
    }

    /**
     * Left empty so the first load does not run here; onResume's autoRefresh loads instead, and it
     * reloads each time the fragment resumes, such as after returning from the dialer.
     */
    override fun beginLoad() {}

    override fun onResume() {
        super.onResume()
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // Formats the header from totalPrices and totalRow, replacing the 0.0 and 0 placeholders
        // set in initView.
        mViewModel?.totalValue?.observe(this, Observer<BillListBean> { bean: BillListBean ->
            requireView().findViewById<AppCompatTextView>(R.id.tv_total)
                .text = getString(
                R.string.text_bill_total,
                bean.totalPrices, bean.totalRow
            )
        })
        mViewModel?.listValue?.observe(this, Observer<PageBean<BillBean>> { bean: PageBean<BillBean> ->
            loadSuccess(bean)
        })
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> { bean: LoadResBean ->
            loadError(bean.message, bean.isHandle)
        })
        // The loading dialog opened on confirm is closed in both branches; isHandle true shows the
        // success dialog, otherwise the message is toasted and the list is left unrefreshed.
        mViewModel?.refuseRes?.observe(this, Observer<LoadResBean> {
            stopLoadingDialog()
            if (it.isHandle) {
                showRefuseSuccessDialog()
            } else {
                QToast.show(mContext, it.message)
            }
        })
        mViewModel?.passRes?.observe(this, Observer<LoadResBean> {
            stopLoadingDialog()
            if (it.isHandle) {
                showPassSuccessDialog()
            } else {
                QToast.show(mContext, it.message)
            }
        })
        // The emitted Boolean is ignored; any emission triggers a refresh.
        mViewModel?.refreshFilter?.observe(this, Observer<Boolean> {
            mPullRefresh?.autoRefresh()
        })
    }

    /**
     * Null until initView runs, so replaceList and addListAtEnd do nothing before then.
     */
    private var mAdapter: BillUnReconciliationAdapter? = null

    /*
     *初始化视图
     */
    private fun initView() {
        requireView().findViewById<AppCompatTextView>(R.id.tv_total_name)
            .setText(R.string.tag_un_reconciliation_money)
        val tvTotal = requireView().findViewById<AppCompatTextView>(R.id.tv_total)
        tvTotal.text = getString(R.string.text_bill_total, 0.0, 0)
        mAdapter = BillUnReconciliationAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.setOnHolderClick(this)
    }

    /**
     * Unlisted view ids fall through the when and are ignored.
     */
    override fun onHolderClick(view: View, t: BillBean, position: Int) {
        when (view.id) {
            R.id.btn_refuse -> {
                showRefuseDialog(t)
            }
            R.id.btn_confirm -> {
                showPassDialog(t)
            }
            R.id.iv_call_driver -> {
                // A bill with no driverTel dials the general contact number, the same one the
                // consultative button uses.
                callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            }
            R.id.btn_consultative -> {
                callTel(AppConstants.CONTACT_TEL)
            }
        }
    }

    /*
     *拒绝账单
     */
    private fun showRefuseDialog(bean: BillBean) {
        // The dialog is reused, but its listener is replaced on every call so the confirm button
        // acts on the bill most recently clicked, not the first one.
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.btn_refuse)
        mTipDialog?.setTipRes(R.string.tip_refuse_bill_content)
        mTipDialog?.setCancelBtn(R.string.btn_i_see_again)
        mTipDialog?.setConfirmBtn(R.string.btn_refuse)
        mTipDialog?.setOnDialogBtnClickListener(object :
            CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    // A bill with a null id is sent as an empty string rather than skipped.
                    mViewModel?.refuse(bean.id ?: "")
                }
            }
        })
        mTipDialog?.show()
    }

    private fun showRefuseSuccessDialog() {
        // The same success dialog serves both refuse and confirm, so title, text, icon and
        // listener are all reset before each show. With the confirm button hidden, any button
        // click refreshes the list.
        if (mSuccessDialog == null) {
            mSuccessDialog = TipWithIconDialog(mContext!!)
        }
        mSuccessDialog?.setTitleRes(R.string.tip_refuse_bill_success_title)
        mSuccessDialog?.setTipRes(R.string.tip_refuse_bill_success_content)
        mSuccessDialog?.setIcon(R.mipmap.icon_success)
        mSuccessDialog?.setCancelBtn(R.string.btn_back)
        mSuccessDialog?.showConfirm(false)
        mSuccessDialog?.setOnDialogBtnClickListener(object :
            CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                mPullRefresh?.autoRefresh()
            }
        })
        mSuccessDialog?.show()
    }

    /*
     *确认账单
     */
    private fun showPassDialog(bean: BillBean) {
        if (mPassDialog == null) {
            mPassDialog = ConfirmBillDialog(mContext!!)
        }
        // The dialog shows the waybill number, or an empty string when it is null, alongside the
        // amount to pay.
        mPassDialog?.refreshData(bean.orderWaybillNo ?: "", bean.amountPay)
        mPassDialog?.setOnDialogBtnClickListener(object :
            CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    // The result arrives through the passRes observer, which closes this loading
                    // dialog.
                    mViewModel?.pass(bean.id ?: "")
                }
            }
        })

        mPassDialog?.show()
    }

    private fun showPassSuccessDialog() {
        // Same shared dialog as showRefuseSuccessDialog, reconfigured here with the
        // confirm-success texts.
        if (mSuccessDialog == null) {
            mSuccessDialog = TipWithIconDialog(mContext!!)
        }
        mSuccessDialog?.setTitleRes(R.string.tip_confirm_bill_success_title)
        mSuccessDialog?.setTipRes(R.string.tip_confirm_bill_success_content)
        mSuccessDialog?.setIcon(R.mipmap.icon_success)
        mSuccessDialog?.setCancelBtn(R.string.btn_back)
        mSuccessDialog?.showConfirm(false)
        mSuccessDialog?.setOnDialogBtnClickListener(object :
            CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                mPullRefresh?.autoRefresh()
            }
        })
        mSuccessDialog?.show()
    }

    /**
     * Replaces the adapter's whole list, whereas addListAtEnd below appends a further page to it.
     */
    override fun replaceList(list: List<BillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<BillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    /**
     * Closes any dialog still showing so none stays on screen while the fragment is stopped. The
     * dialogs are kept rather than cleared and are reused when it returns.
     */
    override fun onStop() {
        super.onStop()
        if (mTipDialog?.isShowing == true) {
            mTipDialog?.dismiss()
        }
        if (mPassDialog?.isShowing == true) {
            mPassDialog?.dismiss()
        }
        if (mSuccessDialog?.isShowing == true) {
            mSuccessDialog?.dismiss()
        }
    }
}
