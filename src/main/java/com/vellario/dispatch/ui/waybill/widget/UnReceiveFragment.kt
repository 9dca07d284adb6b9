/*
 * Shows the list of waybills that are not yet received, and lets the user cancel a waybill or
 * contact its driver from a row. Loading goes through WaybillListVMImpl with type 0: loadData
 * hands paging to the view model, its list and error LiveData feed loadSuccess and loadError, and
 * replaceList and addListAtEnd push each page into WaybillUnReceiveAdapter. Pull-to-refresh
 * reloads on first load, on resume, when the fragment is shown again and on search. A confirmed
 * cancel calls cancelWaybill, and its result either refreshes the list and offers a jump to
 * orders, or shows a toast.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.enums.OrderStatus
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.WaybillUnReceiveAdapter
import com.vellario.dispatch.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.KeyBoardUtil
import org.greenrobot.eventbus.EventBus
import timber.log.Timber

class UnReceiveFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {
    private var mAdapter: WaybillUnReceiveAdapter? = null
    /**
     * This one dialog is shared by the cancel prompt and the cancel-success prompt. Each show
     * method resets its title, text, buttons and listener, so whichever method ran last decides
     * how it behaves.
     */
    private var mTipDialog: TipDialog? = null
    private var mContactPop: SelectContactPop? = null

    override fun getLayoutId(): Int = R.layout.fragment_dispatch_waybill_list

    override fun initViewModel(): Class<WaybillListVMImpl> = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // Tells the view model which list to load. It is set before initView and initSearch wire
        // up any refresh.
        mViewModel?.type = 0
        initView()
        initSearch()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so the list is current again after returning from the detail
        // or chat screens opened through ARouter.
        mPullRefresh?.autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.e("hidden = $hidden")
        // Refreshes only when the fragment becomes visible again in a show/hide container; hiding
        // it does not reload.
        if (!hidden) {
            mPullRefresh?.autoRefresh()
        }
    }

    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer {
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
        // Closes the loading dialog that showCancelDialog opened. isHandle true is the success
        // path: reload the list and show the success prompt. Otherwise the message is shown as a
        // toast.
        mViewModel?.cancelRes?.observe(this, Observer {
            stopLoadingDialog()
            if (it.isHandle) {
                mPullRefresh?.autoRefresh()
                showCancelSuccessDialog()
            }else {
                QToast.show(mContext, it.message)
            }
        })
    }

    private fun initView() {
        mAdapter = WaybillUnReceiveAdapter(mContext!!)
        initPullView(true, LinearLayoutManager(mContext), mAdapter)
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val waybillBean = mAdapter!!.mList[position]
            toDetail(waybillBean)
        }
        mAdapter?.setOnHolderClick(this)
    }

    private fun initSearch() {
        requireView().findViewById<AppCompatEditText>(R.id.et_keyword).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only stores the keyword on each keystroke, and a cleared field becomes an empty
                // string. Nothing loads until the search key or the search button triggers a
                // refresh.
                mViewModel?.keyword = s?.toString() ?: ""
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.et_keyword).setOnEditorActionListener { _, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.keyCode == KeyEvent.KEYCODE_SEARCH)) {
                // Reacts to the IME search action or a hardware search key. It hides the keyboard
                // and then reloads with the stored keyword.
                KeyBoardUtil.hideKeybord(mContext!!, requireView().findViewById<AppCompatEditText>(R.id.et_keyword))
                mPullRefresh?.autoRefresh()
            }
            // Returning false leaves the editor action to its default handling.
            false
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_search).setOnClickListener {
            KeyBoardUtil.hideKeybord(mContext!!, requireView().findViewById<AppCompatEditText>(R.id.et_keyword))
            mPullRefresh?.autoRefresh()
        }
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        // Dispatches row child clicks by view id; clicks on any other id are ignored.
        when (view.id) {
            R.id.btn_cancel_waybill -> {
                showCancelDialog(t)
            }
            R.id.iv_call -> {
                showContactDialog(t)
            }
        }
    }

    private fun toDetail(bean: WaybillBean) {
        ARouter
            .getInstance()
            .build("/common/DetailActivity")
            .withString("WAYBILL_ID", bean.id ?: "")
            .withInt("WAYBILL_STATUS", bean.newStatus)
            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
            .navigation()
    }

    private fun showCancelDialog(bean: WaybillBean) {
        if (mTipDialog == null) mTipDialog = TipDialog(mContext!!)
        mTipDialog?.setTitleRes(R.string.tip_cancel_waybill_title)
        mTipDialog?.setTipRes(R.string.tip_cancel_waybill_content)
        mTipDialog?.setCancelBtn(R.string.btn_no)
        mTipDialog?.setConfirmBtn(R.string.btn_ok)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the confirm button starts the cancel. The loading dialog opened here is
                // closed by the cancelRes observer.
                if (view.id == R.id.btn_confirm) {
                    startLoadingDialog()
                    mViewModel?.cancelWaybill(bean.id ?: "")
                }
            }

        })
        mTipDialog?.show()
    }

    private fun showCancelSuccessDialog() {
        if (mTipDialog == null) mTipDialog = TipDialog(mContext!!)
        mTipDialog?.setTitleRes(R.string.tip_cancel_success)
        mTipDialog?.setTipRes(R.string.tip_cancel_waybill_success)
        mTipDialog?.setCancelBtn(R.string.btn_operation_after)
        mTipDialog?.setConfirmBtn(R.string.btn_operation_order)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == R.id.btn_confirm) {
                    // Posts an event with id_go_to_order, carrying the HAS_DISPATCH status key as
                    // obj_2, for whichever subscriber switches to the order screen.
                    EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_go_to_order).setObj_2(OrderStatus.HAS_DISPATCH.key).build())
                }
            }

        })
        mTipDialog?.show()
    }

    private fun showContactDialog(bean: WaybillBean) {
        if (mContactPop == null) mContactPop = SelectContactPop(activity!!)
        // The popup is shown first and its listener is set afterwards. The listener is replaced on
        // each call, so it always uses the bean of the row just tapped.
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                if (view.id == R.id.btn_chat_online) {
                    // Builds the route text shown in chat; for example, sendSecond "A" and
                    // reciveSecond "B" give "A->B".
                    val buffer = StringBuffer()
                        .append(bean.sendSecond)
                        .append("->")
                        .append(bean.reciveSecond)
                    ARouter
                        .getInstance()
                        .build("/chat/ChatActivity")
                        .withString("userId", bean.easemobId ?: "")
                        .withString("USER_NAME", bean.driverName ?: "")
                        .withString("WAYBILL_ID", bean.id)
                        .withInt("WAYBILL_STATUS", bean.newStatus)
                        .withString("WAYBILL_NO", bean.waybillNo)
                        .withString("WAYBILL_ADDRESS", buffer.toString())
                        .withString("WAYBILL_GOODS", bean.sendGoodsListStr)
                        .withTransition(com.vellario.common.R.anim.left_right_in, com.vellario.common.R.anim.left_right_out)
                        .navigation()
                } else {
                    // Any popup view other than online chat places a call. If the driver's number
                    // is null, AppConstants.CONTACT_TEL is used instead.
                    callTel(bean.driverTel ?: AppConstants.CONTACT_TEL)
                }
            }

        })
    }

    override fun replaceList(list: List<WaybillBean>) {
        // Replaces the adapter's whole list with a fresh first page.
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        // Appends a further page to the end of the adapter's list.
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // Dismisses the dialog and the popup when the fragment stops, so neither stays attached
        // once the fragment is no longer visible.
        if (mTipDialog != null && mTipDialog!!.isShowing) mTipDialog!!.dismiss()
        if (mContactPop != null && mContactPop!!.isShowing) mContactPop!!.dismiss()
    }
}
