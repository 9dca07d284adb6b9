/*
 * Shows a pull-to-refresh list of waybills waiting to be accepted, and lets the user accept or
 * refuse one, contact the dispatcher, or open its details. The view model's filters are set before
 * the list view is built, and every load result comes back through the LiveData observers
 * registered in bindData. Accepting and refusing both go through one shared confirm TipDialog,
 * which starts a loading dialog and calls the view model. The matching result observer then stops
 * the loading dialog and opens a success dialog, whose buttons either reload the list or post an
 * EventBus event. Dialogs are created once and reused, and any still showing are dismissed in
 * onStop and onDestroyView.
 */
package com.vellario.tms.ui.waybill.widget

import android.view.Gravity
import android.view.View
import android.widget.AdapterView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.tms.R
import com.vellario.tms.adapters.MyWaybillUnReceiveAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.vellario.tms.widgets.dialog.ReceiveSuccessDialog
import com.vellario.tms.widgets.dialog.RefuseOrderSuccessDialog
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class MyUnReceiveFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    override fun initViewModel(): Class<WaybillListVMImpl> {
        return WaybillListVMImpl::class.java
    }

    private var mAdapter: MyWaybillUnReceiveAdapter? = null

    private var mTipDialog: TipDialog? = null

    private var mContactPop: SelectContactPop? = null

    private var mReceiveDialog: ReceiveSuccessDialog? = null
    private var mRefuseDialog: RefuseOrderSuccessDialog? = null

    override fun initViewAndData() {
        super.initViewAndData()
        // These filters are set before initView and before the first refresh, so every request the
        // view model makes uses type 0 and otherOrder false.
        mViewModel?.type = 0
        mViewModel?.otherOrder = false
        initView()
    }

    override fun beginLoad() {
        // The first load is started through the refresh control, not by calling loadData directly.
        mPullRefresh?.autoRefresh()
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        // Each page from the view model is handed to the base class's loadSuccess.
        mViewModel?.listValue?.observe(this, Observer { pageBean: PageBean<WaybillBean> ->
            loadSuccess(pageBean)
        })
        mViewModel?.errorValue?.observe(this, Observer { resBean: LoadResBean ->
            loadError(resBean.message, resBean.isHandle)
        })
        // This stops the loading dialog that was started in the confirm handler of
        // showReceiveDialog, then shows the result.
        mViewModel?.receiveRes?.observe(this, Observer { bean: WaybillBean ->
            stopLoadingDialog()
            showReceiveSuccessDialog(bean)
        })
        // This stops the loading dialog that was started in the confirm handler of
        // showRefuseDialog.
        mViewModel?.refuseRes?.observe(this, Observer { bean: WaybillBean ->
            stopLoadingDialog()
            showRefuseSuccessDialog(bean)
        })
        // Toast messages also end the loading dialog, so a request that reports back only through
        // a toast does not leave the spinner up.
        mViewModel?.toastValue?.observe(this, Observer { msg ->
            stopLoadingDialog()
            QToast.show(mContext, msg)
        })
        // The list reloads only while isInFragment() is true; otherwise the next onResume or
        // onHiddenChanged reloads it.
        mViewModel?.refreshFilter?.observe(this, Observer {
            if (isInFragment()) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    private fun initView() {
        mAdapter = MyWaybillUnReceiveAdapter(mContext!!)
        val layoutManager = LinearLayoutManager(mContext)
        initPullView(true, layoutManager, mAdapter)
        // Clicks on buttons inside a row go to onHolderClick, while clicks on the whole row go to
        // the item listener below.
        mAdapter?.setOnHolderClick(this)
        mAdapter?.setOnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, rowId: Long ->
            val bean = mAdapter!!.mList[position]
            ARouter.getInstance().build("/common/DetailActivity")
                    .withString("WAYBILL_ID", bean.id ?: "")
                    .withInt("WAYBILL_STATUS", bean.newStatus)
                    .withTransition(
                            R.anim.left_right_in,
                            R.anim.left_right_out
                    )
                    .navigation()
        }
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        // The action is chosen by the clicked view's id; any id not listed here is ignored.
        when (view.id) {
            R.id.iv_call_dispatcher -> {
                //联系调度
                showContactDialog(t)
            }
            R.id.btn_receive_order -> {
                //确认接单
                showReceiveDialog(t)
            }
            R.id.btn_refused_order -> {
                //拒绝接单
                showRefuseDialog(t)
            }
            R.id.layout_goods -> {
                //查看货单详情
                ARouter.getInstance().build("/common/DetailActivity")
                        .withString("WAYBILL_ID", t.id ?: "")
                        .withInt("WAYBILL_STATUS", t.newStatus)
                        .withTransition(
                                R.anim.left_right_in,
                                R.anim.left_right_out
                        )
                        .navigation()
            }
        }
    }

    private fun showRefuseDialog(bean: WaybillBean) {
        // The same TipDialog serves both refuse and receive. Each call resets its texts and
        // listener, so the bean captured is always the one from the most recent open.
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTipRes(R.string.tip_confirm_refuse_order)
        mTipDialog?.setCancelBtn(R.string.btn_click_error)
        mTipDialog?.setConfirmBtn(R.string.btn_confirm_to_refuse_order)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    // Only the confirm button sends the request; any other button does nothing
                    // here.
                    com.vellario.staff.R.id.btn_confirm -> {
                        // This loading dialog is stopped by the refuseRes or toastValue observer.
                        startLoadingDialog()
                        mViewModel?.refuseOrder(bean)
                    }
                }
            }
        })
        mTipDialog?.show()
    }

    private fun showRefuseSuccessDialog(bean: WaybillBean) {
        if (mRefuseDialog == null) {
            mRefuseDialog = RefuseOrderSuccessDialog(mContext!!)
        }
        // A null waybill number is shown as an empty string.
        mRefuseDialog?.refreshData(bean.waybillNo ?: "")
        // Any button in the refuse success dialog reloads the list.
        mRefuseDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                mPullRefresh?.autoRefresh()
            }
        })
        mRefuseDialog?.show()
    }

    private fun showReceiveDialog(bean: WaybillBean) {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTipRes(R.string.tip_confirm_receive_order)
        mTipDialog?.setCancelBtn(R.string.btn_back)
        mTipDialog?.setConfirmBtn(R.string.btn_confirm_to_receive_order)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    com.vellario.staff.R.id.btn_confirm -> {
                        startLoadingDialog()
                        mViewModel?.receiveOrder(bean)
                    }
                }
            }
        })
        mTipDialog?.show()
    }

    private fun showReceiveSuccessDialog(bean: WaybillBean) {
        if (mReceiveDialog == null) {
            mReceiveDialog = ReceiveSuccessDialog(mContext!!)
        }
        mReceiveDialog?.refreshData(bean)
        mReceiveDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // The check button posts an event carrying the TRANSPORTING key, which is meant to
                // switch to the in-transit tab of my waybills. Every other button reloads this
                // list instead.
                if (view.id == R.id.btn_check_waybill) {
                    //切换到我的运单运输中
                    EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_select_my_waybill)
                            .setObj_2(WaybillStatus.TRANSPORTING.key)
                            .build())
                } else {
                    mPullRefresh?.autoRefresh()
                }
            }
        })
        mReceiveDialog?.show()
    }

    private fun showContactDialog(bean: WaybillBean) {
        if (mContactPop == null) {
            // The popup is built from activity!!, so this throws if the fragment is detached.
            mContactPop = SelectContactPop(activity!!)
        }
        // The popup is shown first and its listener is replaced on every call, so clicks always
        // use the bean passed in this time.
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_chat_online -> {    //在线联系调度
                        Timber.e("tel = ${bean.staffTel}")
                        // The route text joins the two places with "->"; for example, sendSecond
                        // "A" and reciveSecond "B" give "A->B".
                        val buffer = StringBuffer().append(bean.sendSecond).append("->").append(bean.reciveSecond)
                        ARouter.getInstance().build("/chat/ChatActivity")
                                .withString("userId", bean.staffId ?: "")
                                .withString("USER_NAME", bean.statusName ?: "")
                                .withString("WAYBILL_ID", bean.id)
                                .withInt("WAYBILL_STATUS", bean.newStatus)
                                .withString("WAYBILL_NO", bean.waybillNo)
                                .withString("WAYBILL_ADDRESS", buffer.toString())
                                .withString("WAYBILL_GOODS", bean.sendGoodsListStr)
                                .withTransition(
                                        R.anim.left_right_in,
                                        R.anim.left_right_out
                                )
                                .navigation()
                    }
                    else -> {
                        // Any other view in the popup makes a call to the staff phone, or to
                        // AppConstants.CONTACT_TEL when staffTel is null.
                        callTel(bean.staffTel ?: AppConstants.CONTACT_TEL)    //联系电话
                    }
                }
            }
        })

    }

    /**
     * This replaces the whole adapter list, as on a fresh load.
     */
    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    /**
     * This appends the next page to the end of the adapter list.
     */
    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onResume() {
        super.onResume()
        // The list reloads every time the fragment resumes, so it picks up changes made on other
        // screens.
        mPullRefresh?.autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.e("hidden = $hidden")
        // The list reloads when the fragment becomes visible again after being hidden; hiding it
        // does not trigger a load.
        if (!hidden)
            mPullRefresh?.autoRefresh()
    }

    override fun onStop() {
        super.onStop()
        // Dialogs still showing when the fragment stops are dismissed, so they are not left
        // attached while it is off screen.
        if (mTipDialog?.isShowing == true)
            mTipDialog?.dismiss()
        if (mReceiveDialog?.isShowing == true)
            mReceiveDialog?.dismiss()
        if (mRefuseDialog?.isShowing == true)
            mRefuseDialog?.dismiss()
    }

    override fun onDestroyView() {
        // The popup is anchored to mPullRefresh, so it is dismissed before super.onDestroyView
        // tears down the views.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }


}
