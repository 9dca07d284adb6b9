/*
 * Lists waybills that WaybillListVMImpl loads with its type set to 1, in a pull-to-refresh list
 * backed by WaybillUnPickUpAdapter. Reloads start on resume, when the fragment is shown again, and
 * on a search action or button; the view model's listValue and errorValue are routed to
 * loadSuccess and loadError. Buttons on each row reach onHolderClick, which opens the contact
 * popup, the cancel prompt, the review screen or the detail screen. Cancelling first makes sure
 * the location platform has been authorized once, tracked by a SharedUtil flag, then asks the view
 * model to cancel; cancelRes closes the loading dialog and either refreshes and shows a success
 * prompt or toasts the message. A single TipDialog serves both the cancel prompt and the success
 * prompt.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.enums.OrderStatus
import com.vellario.common.location.TmsLocation
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.WaybillUnPickUpAdapter
import com.vellario.dispatch.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.KeyBoardUtil
import com.qcloud.qclib.utils.SharedUtil
import kotlinx.android.synthetic.main.fragment_dispatch_waybill_list.*
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

/**
 *  未受理的运单
 *
 * */
class UnPickUpFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    /**
     * Created in initView. Item clicks index its mList by position, so it must exist before any
     * click arrives.
     */
    private var mAdapter: WaybillUnPickUpAdapter? = null

    /**
     * Used by both the cancel prompt and the success prompt. Each show sets the texts and listener
     * again, so the most recent call decides what the buttons do.
     */
    private var mTipDialog: TipDialog? = null
    /**
     * Created lazily from the host activity, then reused. onDestroyView dismisses it if it is
     * still showing.
     */
    private var mContactPop: SelectContactPop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_waybill_list
    }

    override fun initViewModel(): Class<WaybillListVMImpl>? {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()
        // Set before any refresh so every load the view model makes uses type 1.
        mViewModel?.type = 1
        initView()
        initSearch()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Reloads each time the fragment resumes, so the list picks up changes made on screens
        // opened from here.
        mPullRefresh?.autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.e("hidden = $hidden")
        if (!hidden){
            // Only the change to visible triggers a reload; hiding does nothing.
            mPullRefresh?.autoRefresh()
        }
    }

    override fun loadData(isPush: Boolean) {
        // isPush is passed to the view model unchanged.
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer { bean ->
            loadSuccess(bean)
        })
        mViewModel?.errorValue?.observe(this, Observer { bean ->
            loadError(bean.message, bean.isHandle)
        })

        // Result of cancelWaybill. stopLoadingDialog closes the dialog that the cancel confirm
        // opened. On success the list refreshes, then mTipDialog is refilled as the success
        // prompt.
        mViewModel?.cancelRes?.observe(this, Observer { bean ->
            stopLoadingDialog()
            if (bean.isHandle) {
                mPullRefresh?.autoRefresh()
                showCancelSuccessDialog()
            } else {
                QToast.show(mContext, bean.message)
            }
        })
    }

    private fun initView() {
        mAdapter = WaybillUnPickUpAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val bean: WaybillBean = mAdapter!!.mList[position]
            toDetail(bean)
        }
        mAdapter?.setOnHolderClick(this)
    }

    private fun initSearch() {
        et_keyword.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only stores the keyword; typing alone never reloads. Null text is stored as an
                // empty string.
                mViewModel?.keyword = s?.toString() ?: ""
            }
        })
        // Searches on either the IME search action or a hardware search key. It always returns
        // false, so the action is never reported as handled.
        et_keyword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.keyCode == KeyEvent.KEYCODE_SEARCH)) {
                KeyBoardUtil.hideKeybord(mContext!!, et_keyword)
                mPullRefresh?.autoRefresh()
            }
            false
        }
        btn_search.setOnClickListener {
            KeyBoardUtil.hideKeybord(mContext!!, et_keyword)
            mPullRefresh?.autoRefresh()
        }
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            R.id.iv_call -> {
                showContactDialog(t)
            }
            R.id.btn_cancel_waybill -> {
                showCancelDialog(t)
            }
            R.id.btn_review_pick_up -> {//评审受理
                // Missing id or plate number are passed as empty strings.
                ReviewPickUpActivity.openActivity(
                        mContext!!, t.id ?: "", t.camionPlateNo ?: "")
            }
            R.id.layout_wait_confirm -> {//待确认详情
                toDetail(t)
            }
            R.id.iv_call_send -> {
                // Uses AppConstants.CONTACT_TEL when the sender phone is null.
                callTel(t.sendTel ?: AppConstants.CONTACT_TEL)
            }
        }
    }

    private fun toDetail(bean: WaybillBean) {
        // Missing id is sent as an empty string, together with the waybill's newStatus.
        ARouter.getInstance().build("/common/DetailActivity")
                .withString("WAYBILL_ID", bean.id ?: "")
                .withInt("WAYBILL_STATUS", bean.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
    }

    private fun showCancelDialog(t: WaybillBean) {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        // All texts are set on every call because the same dialog may still hold the success
        // prompt's texts.
        mTipDialog?.setTitleRes(R.string.tip_cancel_waybill_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_waybill_content)
        mTipDialog?.setCancelBtn(R.string.btn_no)
        mTipDialog?.setConfirmBtn(R.string.btn_ok)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the confirm button starts a cancel; the other button just closes the
                // dialog.
                if (view.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    // When the flag is already true, authorization is skipped and the cancel
                    // request goes out at once.
                    if (SharedUtil.getBoolean("location_is_init_in_dispatch", false)) {
                        stopLocation(t)
                    } else {
                        initLocation(t)
                    }
                }
            }
        })
        mTipDialog?.show()
    }

    private fun showCancelSuccessDialog() {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(mContext!!)
        }
        mTipDialog?.setTitleRes(R.string.tip_cancel_success)
        mTipDialog?.setTipRes(R.string.tip_cancel_waybill_success)
        mTipDialog?.setCancelBtn(R.string.btn_operation_after)
        mTipDialog?.setConfirmBtn(R.string.btn_operation_order)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == R.id.btn_confirm) {
                    // Confirm posts an EventBus event that carries R.id.id_go_to_order and the
                    // HAS_DISPATCH key as its second object.
                    EventBus.getDefault().post(RxBusEvent
                            .newBuilder(R.id.id_go_to_order)
                            .setObj_2(OrderStatus.HAS_DISPATCH.key)
                            .build())
                }
            }
        })
        mTipDialog?.show()
    }

    private fun showContactDialog(t: WaybillBean) {
        if (mContactPop == null) {
            mContactPop = SelectContactPop(activity!!)
        }
        // The popup is shown first and the listener is set afterwards. It is replaced on every
        // call, so clicks act on the waybill t passed most recently.
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                if (view.id == R.id.btn_chat_online) {
                    // Builds the route text as sendSecond, then "->", then reciveSecond. For
                    // example, "A" and "B" give "A->B".
                    val buffer = StringBuffer()
                            .append(t.sendSecond)
                            .append("->")
                            .append(t.reciveSecond)
                    ARouter.getInstance().build("/chat/ChatActivity")
                            .withString("userId", t.easemobId ?: "")
                            .withString("USER_NAME", t.driverName ?: "")
                            .withString("WAYBILL_ID", t.id)
                            .withInt("WAYBILL_STATUS", t.newStatus)
                            .withString("WAYBILL_NO", t.waybillNo)
                            .withString("WAYBILL_ADDRESS", buffer.toString())
                            .withString("WAYBILL_GOODS", t.sendGoodsListStr)
                            .withTransition(com.vellario.common.R.anim.left_right_in, com.vellario.common.R.anim.left_right_out)
                            .navigation()
                } else {
                    // Every view other than online chat dials the driver, falling back to
                    // AppConstants.CONTACT_TEL.
                    callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
                }
            }
        })
    }

    private fun initLocation(t: WaybillBean) {
        // Both outcomes go on to cancel the waybill. Failure writes the flag as false, so the next
        // cancel tries authorization again.
        TmsLocation.getInstance().auth("取消运单初始化省部平台", object : OnResultListener {
            override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                Timber.e("初始化定位成功")
                SharedUtil.writeBoolean("location_is_init_in_dispatch", true)
                stopLocation(t)
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) {
                Timber.e("初始化定位失败： ${errorCode} --> ${errorMsg}")
                SharedUtil.writeBoolean("location_is_init_in_dispatch", false)
                stopLocation(t)
            }
        })
    }

    private fun stopLocation(t: WaybillBean) {
        // Only sends the cancel request, with an empty id when it is null. The result comes back
        // through cancelRes.
        mViewModel?.cancelWaybill(t.id ?: "")
    }

    override fun replaceList(list: List<WaybillBean>) {
        // Replaces the adapter's rows with the given list; nothing happens while mAdapter is null.
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        // Appends a further page of rows to the adapter's list.
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // Closes whichever prompt is open when the fragment stops. A cancel result that arrives
        // later can still open the success prompt.
        if (mTipDialog?.isShowing == true) {
            mTipDialog?.dismiss()
        }
    }

    override fun onDestroyView() {
        // The popup is closed before the base class tears down the view it was anchored to.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}
