/*
 * Shows a pull-to-refresh list of waybills from a WaybillListVMImpl that is set to type 1 with
 * otherOrder enabled. It is wired like OtherHasSignFragment: LiveData results go to loadSuccess
 * and loadError, and refreshFilter reloads only while isInFragment() is true. Tapping a row, or
 * its protocol area, opens the detail screen. Other taps inside a row dial the sender or driver,
 * open NavigateActivity with the sender address, or show a SelectContactPop for the staff member.
 * That popup is created on first use, reused afterwards, and dismissed in onDestroyView if it is
 * still showing.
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
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.tms.R
import com.vellario.tms.adapters.OtherWaybillTransportingAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow

class OtherTransportingFragment: BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    private var mAdapter: OtherWaybillTransportingAdapter? = null

    /**
     * This is null until the contact dialog is first requested. It then lives for the rest of the
     * fragment.
     */
    private var mContactPop: SelectContactPop? = null

    override fun initViewModel(): Class<WaybillListVMImpl>? = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // Type 1 here, against type 2 in OtherHasSignFragment, is the only setup difference
        // between the two lists.
        mViewModel?.type = 1
        mViewModel?.otherOrder = true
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
            loadSuccess(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadError(it.message, it.isHandle)
        })
        mViewModel?.refreshFilter?.observe(this, Observer {
            // A filter change reloads the list only when isInFragment() returns true.
            if (isInFragment()) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    private fun initView() {
        val adapter = OtherWaybillTransportingAdapter(mContext?:throw NullPointerException())
        this.mAdapter = adapter
        adapter.onHolderClick = this
        adapter.onItemClickListener = AdapterView.OnItemClickListener { _, _, i, _ ->
            val waybillBean = mAdapter!!.mList[i]
            ARouter.getInstance()
                .build("/common/DetailActivity")
                .withString("WAYBILL_ID", waybillBean.id?:"")
                .withInt("WAYBILL_STATUS", waybillBean.newStatus)
                .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                .navigation()
        }
        initPullView(true, LinearLayoutManager(mContext), adapter)
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when(view.id) {
            // The dispatcher icon does not dial directly. It opens a popup that offers either chat
            // or a call to the staff member.
            R.id.iv_call_dispatcher -> {
                showContactDialog(t)
            }
            R.id.iv_call_send -> {
                callTel(t.sendTel?:AppConstants.CONTACT_TEL)
            }
            R.id.iv_send_address -> {
                // sendSecond and sendAllAddress each become an empty string when null. This throws
                // if mContext is null.
                NavigateActivity.openActivity(mContext?:throw NullPointerException(), t.sendSecond?:"", t.sendAllAddress?:"")
            }
            R.id.tv_driver_name -> {
                callTel(t.driverTel?:AppConstants.CONTACT_TEL)
            }
            // This goes to the same destination with the same extras as a row tap, but is reached
            // from a view inside the row.
            R.id.layout_protocol -> {
                ARouter.getInstance()
                    .build("/common/DetailActivity")
                    .withString("WAYBILL_ID", t.id?:"")
                    .withInt("WAYBILL_STATUS", t.newStatus)
                    .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                    .navigation()
            }
        }
    }

    private fun showContactDialog(bean: WaybillBean) {
        // The popup needs the host activity, so the first call throws if the fragment is detached.
        // Later calls reuse the same instance.
        if (mContactPop == null) {
            mContactPop = SelectContactPop(activity?:throw NullPointerException())
        }
        // The popup is anchored to the pull-refresh view at the bottom with zero offsets.
        mContactPop?.showAtLocation(mPullRefresh as View?, Gravity.BOTTOM, 0, 0)
        // The listener is set again on every show so that it captures the current bean. Otherwise
        // a reused popup would act on the waybill tapped earlier.
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                // Only btn_chat_online opens the chat screen, with the staff id and name. Every
                // other clickable view in the popup falls through to the phone call.
                if (view.id == R.id.btn_chat_online) {
                    ARouter.getInstance()
                        .build("/chat/ChatActivity")
                        .withString("userId", bean.staffId?:"")
                        .withString("USER_NAME", bean.staffName?:"")
                        .withTransition(R.anim.left_right_in,R.anim.left_right_out)
                        .navigation()
                } else {
                    // If staffTel is null, AppConstants.CONTACT_TEL is dialled instead.
                    callTel(bean.staffTel?:AppConstants.CONTACT_TEL)
                }
            }
        })
    }

    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list as MutableList<WaybillBean>?)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list as MutableList<WaybillBean>?)
    }

    override fun onDestroyView() {
        // A popup that is still showing is dismissed here, before super.onDestroyView runs.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}
