/*
 * Shows a pull-to-refresh list of waybills and sends each row's buttons to phone calls, detail and
 * chat screens, sign-in dialogs and upload screens. Before the first load, the view model gets
 * type 1 and otherOrder false, so every load runs with that filter. The list reloads through
 * auto-refresh when the fragment resumes, becomes visible again, gets a successful arrival-time
 * change, has its sign-success button tapped, or gets a refreshFilter event while it is in front.
 * The view model's list and error streams feed loadSuccess and loadError, which hand pages back
 * through replaceList and addListAtEnd. Popups and dialogs are built on first use and then reused.
 */
package com.vellario.tms.ui.waybill.widget

import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.dialog.LocationDialog
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.dialog.SuccessTipDialog
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.tms.R
import com.vellario.tms.adapters.MyWaybillTransportingAdapter
import com.vellario.tms.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.widget.customview.wheelview.DateTimePicker

import java.util.Calendar

import timber.log.Timber

/**
 * 运输中的功能定义：
 * 设置预计到达时间
 * 查看运输协议
 * 拨打电话
 * 计划装车：车辆和司机签到
 */
class MyTransportingFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(), CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {
    /**
     * Built in initView, which also makes this fragment its holder-click listener, so row child
     * clicks arrive in onHolderClick.
     */
    private var mAdapter: MyWaybillTransportingAdapter? = null
    /**
     * Built once on first use; onDestroyView dismisses it if it is still showing.
     */
    private var mContactPop: SelectContactPop? = null
    /**
     * Its date range and first selection are set only when it is built, so later openings keep
     * whatever the user last picked.
     */
    private var mTimePicker: DateTimePicker? = null
    private var mSignSuccessDialog: SuccessTipDialog? = null
    override fun initViewModel(): Class<WaybillListVMImpl> = WaybillListVMImpl::class.java

    override fun initViewAndData() {
        super.initViewAndData()
        // These filter values must be set before any load is triggered, so they come before
        // initView and the first auto-refresh.
        mViewModel?.type = 1
        mViewModel?.otherOrder = false
        initView()
    }

    /**
     * The first load goes through the refresh control's auto-refresh, the same path used for every
     * later reload.
     */
    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        //每次打开刷新界面，更新数据
        mPullRefresh?.autoRefresh()
    }

    /**
     * This is called when a fragment transaction hides or shows the fragment; it reloads only on
     * becoming visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.e("hidden = $hidden")
        if (!hidden) mPullRefresh?.autoRefresh()
    }

    /**
     * The isPush flag is passed on unchanged, and results come back through the observers set up
     * in bindData.
     */
    override fun loadData(isPush: Boolean) {
        mViewModel?.loadData(isPush)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.apply {
            listValue?.observe(this@MyTransportingFragment, Observer { loadSuccess(it) })
            errorValue?.observe(this@MyTransportingFragment, Observer { loadError(it.message, it.isHandle) })
            // Whatever the result, the loading dialog is closed and the message is shown, but the
            // list reloads only when isHandle is true.
            setArriveTimeRes?.observe(this@MyTransportingFragment, Observer {
                stopLoadingDialog()
                QToast.show(mContext, it.message)
                if (it.isHandle) mPullRefresh?.autoRefresh()
            })
            signSuccessRes?.observe(this@MyTransportingFragment, Observer {
                showSignSuccessDialog(it)
            })
            // isInFragment() guards the reload, so a hidden fragment ignores filter changes until
            // onHiddenChanged reloads it.
            refreshFilter?.observe(this@MyTransportingFragment, Observer {
                if (isInFragment()) mPullRefresh?.autoRefresh()
            })
        }
    }

    private fun initView() {
        mAdapter = MyWaybillTransportingAdapter(mContext!!).apply {
            setOnHolderClick(this@MyTransportingFragment)
        }
        initPullView(isLoadMore = true, layoutManager = LinearLayoutManager(mContext), adapter = mAdapter)
        // A tap on a whole row opens the same detail route as layout_check_protocol; a null id is
        // sent as an empty string.
        mAdapter?.setOnItemClickListener { parent, view, position, id ->
            val bean = mAdapter!!.mList[position]
            ARouter.getInstance().build("/common/DetailActivity")
                    .withString("WAYBILL_ID", bean.id ?: "")
                    .withInt("WAYBILL_STATUS", bean.newStatus)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
    }

    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            // If the chosen phone number is null, AppConstants.CONTACT_TEL is dialed instead.
            R.id.iv_call_send -> {
                //待审核时联系收货方，否则联系发货方
                if (t.operate?.waitForAudit == true) {
                    callTel(t.receiveTel ?: AppConstants.CONTACT_TEL)
                } else {
                    callTel(t.sendTel ?: AppConstants.CONTACT_TEL)
                }
            }
            R.id.iv_call_dispatcher -> {
                showContactDialog(t)
            }
            R.id.iv_send_address -> NavigateActivity.openActivity(mContext!!, t.sendSecond ?: "", t.sendAllAddress ?: "")
            R.id.layout_check_protocol -> ARouter.getInstance().build("/common/DetailActivity")
                    .withString("WAYBILL_ID", t.id ?: "")
                    .withInt("WAYBILL_STATUS", t.newStatus)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
            R.id.btn_change_arrive_time -> showTimePicker(t)
            R.id.btn_check_protocol -> {
                // The route label joins the two names with "--->", e.g. "A--->B"; a null field
                // shows up as the text "null".
                val address = "${t.sendFirst}--->${t.reciveFirst}"
                TransportAgreementActivity.openActivity(mContext!!, t.id ?: "", t.waybillNo ?: "", address, t.sendGoodsListStr,
                        t.carrierPayablePrice, t.requireSendTime ?: "")
            }
            R.id.btn_sign_of_pick_up -> {
                //签到类型 1：提货
                LocationDialog.show(mContext!!, 1, t.id
                        ?: "", t.camionPlateNo ?: "")
            }
            R.id.btn_sign_of_receive -> {
                //签到类型 2：收货
                LocationDialog.show(mContext!!, 2, t.id
                        ?: "", t.camionPlateNo ?: "")
            }
            R.id.btn_upload_pick_up -> {
                UploadPickUpActivity.openActivity(requireContext(), t.id, t.camionPlateNo, t.waybillNo, t.sendAllAddress)
            }
            R.id.btn_upload_sign_order -> {
                UploadSignActivity.openActivity(mContext!!, t.id ?: "", t.camionPlateNo
                        ?: "", t.waybillNo ?: "", t.camionPlateNo, t.driverName, t.sendAllAddress)
            }
            R.id.btn_upload_abnormal -> {
                UploadErrorActivity.openActivity(mContext!!, t.waybillNo ?: "", t.camionPlateNo ?: "")
            }
        }
    }


    /**
     * The picker is reused across rows, but its listener is replaced on every call so the pick
     * updates the waybill that was tapped.
     */
    private fun showTimePicker(bean: WaybillBean) {
        if (mTimePicker == null) {
            val calendar: Calendar = Calendar.getInstance()
            val year: Int = calendar.get(Calendar.YEAR)
            val month: Int = calendar.get(Calendar.MONTH) + 1//月份从0 ~ 11
            val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
            val hour: Int = calendar.get(Calendar.HOUR_OF_DAY)
            val minute: Int = calendar.get(Calendar.MINUTE)
            mTimePicker = DateTimePicker(mContext!!).apply {
                setYearCycleDisable(true)
            }
            // The allowed range runs from January 1 of this year to December 31 of next year; with
            // the year cycle turned off, scrolling stops at those ends.
            mTimePicker?.setDateRangeStart(year, 1, 1)
            mTimePicker?.setDateRangeEnd(year + 1, 12, 31)
            mTimePicker?.setSelectedItem(year, month, day, hour, minute)
        }
        mTimePicker?.setOnDateTimePickListener(object : DateTimePicker.OnYearMonthDayTimePickListener {
            override fun onDateTimePicked(year: String, month: String, day: String, hour: String, minute: String) {
                // The picked fields are joined in the same "yyyy-MM-dd HH:mm" pattern as the
                // current time, so the two strings can be compared directly.
                val time = "$year-$month-$day $hour:$minute"
                val curr: String = DateUtil.getCurrTime("yyyy-MM-dd HH:mm")
                // If the compare result is below 1, the choice is rejected with a toast and
                // nothing is sent; otherwise the view model receives the waybill id (empty if
                // null) and the time.
                if (DateUtil.compareTime(time, curr, "yyyy-MM-dd HH:mm") < 1) {
                    QToast.show(mContext, "设定的时间不能小于当前时间")
                } else {
                    mViewModel?.setArriveTime(bean.id ?: "", time)
                }
            }
        })
        mTimePicker?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
    }

    /**
     * The dialog object is reused, but its title, the text with the sign-in address and the button
     * listener are set again on each call.
     */
    private fun showSignSuccessDialog(address: String) {
        if (mSignSuccessDialog == null) {
            mSignSuccessDialog = SuccessTipDialog(mContext!!)
        }
        mSignSuccessDialog?.setTitleRes(R.string.tip_sign_success)
        mSignSuccessDialog?.setTipText(getString(R.string.text_sign_address, address))
        mSignSuccessDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // After the user confirms, the list reloads so the waybill shows its state after
                // sign-in.
                mPullRefresh?.autoRefresh()
            }
        })
        mSignSuccessDialog?.show()
    }


    /**
     * The popup is shown first and its click listener is then replaced, so each tap acts on the
     * waybill of the row that opened it.
     */
    private fun showContactDialog(bean: WaybillBean) {
        if (mContactPop == null) {
            mContactPop = SelectContactPop(activity!!)
        }
        mContactPop?.showAtLocation(mPullRefresh, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    R.id.btn_chat_online -> {
                        // StringBuffer.append writes "null" for a null field, so a missing place
                        // shows as "null->B".
                        val address: StringBuffer = StringBuffer().append(bean.sendSecond).append("->").append(bean.reciveSecond)
                        // Opens chat with the staff member; statusName is sent as the user name,
                        // and the route and goods text are passed as they are.
                        ARouter.getInstance().build("/chat/ChatActivity")
                                .withString("userId", bean.staffId ?: "")
                                .withString("USER_NAME", bean.statusName ?: "")
                                .withString("WAYBILL_ID", bean.id)
                                .withInt("WAYBILL_STATUS", bean.newStatus)
                                .withString("WAYBILL_NO", bean.waybillNo)
                                .withString("WAYBILL_ADDRESS", String(address))
                                .withString("WAYBILL_GOODS", bean.sendGoodsListStr)
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
                    }
                    else -> callTel(bean.staffTel ?: AppConstants.CONTACT_TEL)
                }
            }
        })
    }

    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    /**
     * The popup is dismissed before the base teardown, so it does not stay on screen after the
     * view it is anchored to has gone.
     */
    override fun onDestroyView() {
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}
