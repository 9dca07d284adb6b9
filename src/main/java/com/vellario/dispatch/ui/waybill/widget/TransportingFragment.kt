/*
 * Shows the list of waybills in transport with pull-to-refresh, keyword search and per-item
 * actions for setting an arrival time, contacting the driver or calling the receiver. The view
 * model does the loading: this fragment triggers refreshes, observes its list, error and
 * arrival-time results, and passes the rows to the adapter. Setting an arrival time goes from the
 * date-time picker through a check against the current minute to the view model, and a successful
 * result causes another refresh. The picker and the contact popup are each built once and reused.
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
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.ui.fragment.BasePullFragment
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.WaybillTransportingAdapter
import com.vellario.dispatch.ui.waybill.viewmodel.impl.WaybillListVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.KeyBoardUtil
import com.qcloud.qclib.widget.customview.wheelview.DateTimePicker
import kotlinx.android.synthetic.main.fragment_dispatch_waybill_list.*
import timber.log.Timber
import java.util.Calendar

class TransportingFragment : BasePullFragment<WaybillListVMImpl, WaybillBean>(),
        CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    /**
     * Built in initView, which runs from initViewAndData. The click handlers index into its list.
     */
    private var mAdapter: WaybillTransportingAdapter? = null

    /**
     * Built on first use and kept afterwards, so the picker reopens on the last chosen date rather
     * than on the current time.
     */
    private var mTimePicker: DateTimePicker? = null

    private var mContactPop: SelectContactPop? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_dispatch_waybill_list
    }

    override fun initViewModel(): Class<WaybillListVMImpl>? {
        return WaybillListVMImpl::class.java
    }

    override fun initViewAndData() {
        super.initViewAndData()

        // Set before initView and initSearch, so it is already on the view model when the first
        // refresh loads data.
        mViewModel?.type = 2

        initView()
        initSearch()
    }

    override fun beginLoad() {
        mPullRefresh?.autoRefresh()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, including a return from the detail or chat screens opened
        // below.
        mPullRefresh?.autoRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Timber.e("hidden = $hidden")
        // Fragments swapped by show and hide do not get onResume, so becoming visible triggers the
        // refresh here.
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

        // Whatever the outcome, the loading dialog is closed and the message is shown. The list
        // refreshes only when isHandle is true.
        mViewModel?.setArriveTimeRes?.observe(this, Observer {
            stopLoadingDialog()

            QToast.show(mContext, it.message)
            if (it.isHandle) {
                mPullRefresh?.autoRefresh()
            }
        })
    }

    private fun initView() {
        mAdapter = WaybillTransportingAdapter(mContext ?: throw NullPointerException())
        initPullView(true, LinearLayoutManager(mContext), mAdapter)

        // The position comes from the adapter, so it indexes the adapter's current list.
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val bean = mAdapter!!.mList[position]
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
                // Only keeps the keyword on the view model. Typing does not reload, and the next
                // refresh uses the stored text.
                mViewModel?.keyword = s?.toString() ?: ""
            }

        })

        // Handles both the keyboard's search action and a hardware search key event.
        et_keyword.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_SEARCH)) {

                KeyBoardUtil.hideKeybord(mContext ?: throw NullPointerException(), et_keyword)

                mPullRefresh?.autoRefresh()
            }

            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs.
            return@setOnEditorActionListener false
        }

        btn_search.setOnClickListener {
            KeyBoardUtil.hideKeybord(mContext ?: throw NullPointerException(), et_keyword)

            mPullRefresh?.autoRefresh()
        }
    }

    /**
     * Handles clicks on child views inside a row. t is the bean for the clicked row.
     */
    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when(view.id) {
            R.id.btn_set_arrive_time -> {
                showTimePicker(t)
            }

            R.id.iv_call -> {
                showContactDialog(t)
            }

            R.id.iv_call_receive -> {
                // Falls back to the app contact number when the receiver has no phone number.
                callTel(t.receiveTel ?: AppConstants.CONTACT_TEL)
            }
        }
    }

    private fun toDetail(bean: WaybillBean) {
        ARouter.getInstance().build("/common/DetailActivity")
                .withString("WAYBILL_ID", bean.id ?: "")
                .withInt("WAYBILL_STATUS", bean.newStatus)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
    }

    /**
     * Date and time settings apply only when the picker is first built. The listener is set again
     * on every call so that it captures the bean for the row that was tapped.
     */
    private fun showTimePicker(bean: WaybillBean) {
        if (mTimePicker == null) {
            val calendar = Calendar.getInstance()
            val currYear = calendar.get(Calendar.YEAR)
            // Calendar.MONTH starts at zero, so January reads 0 and becomes 1 for the picker.
            val currMonth = calendar.get(Calendar.MONTH) + 1
            val currDay = calendar.get(Calendar.DAY_OF_MONTH)

            val currHour = calendar.get(Calendar.HOUR_OF_DAY)
            val currMinute = calendar.get(Calendar.MINUTE)

            mTimePicker = DateTimePicker(mContext ?: throw NullPointerException())

            mTimePicker?.setYearCycleDisable(true)
            // Choices run from January 1 of this year to December 31 of next year.
            mTimePicker?.setDateRangeStart(currYear, 1, 1)
            mTimePicker?.setDateRangeEnd(currYear + 1, 12, 31)

            mTimePicker?.setSelectedItem(currYear, currMonth, currDay, currHour, currMinute)
        }

        mTimePicker?.setOnDateTimePickListener(object: DateTimePicker.OnYearMonthDayTimePickListener{
            override fun onDateTimePicked(year: String, month: String, day: String, hour: String, minute: String) {
                // Built in the same pattern that getCurrTime and compareTime receive, so the two
                // strings compare as times.
                val time = "$year-$month-$day $hour:$minute"

                val currTime = DateUtil.getCurrTime("yyyy-MM-dd HH:mm")

                val timeCompare = DateUtil.compareTime(time, currTime, "yyyy-MM-dd HH:mm")

                // The arrival time must be later than the current time
                if (timeCompare < 1) {
                    QToast.show(mContext, "设定的时间不能小于当前时间")
                } else {
                    mViewModel?.setArriveTime(bean.id ?: "", time)
                }
            }

        })

        mTimePicker?.showAtLocation(mPullRefresh as View, Gravity.BOTTOM, 0, 0)
    }

    private fun showContactDialog(bean: WaybillBean) {
        if (mContactPop == null) {
            mContactPop = SelectContactPop(activity ?: throw NullPointerException())
        }

        // The popup is shown first and its listener set afterwards. The listener is replaced on
        // every call so it uses the current row's bean.
        mContactPop?.showAtLocation(mPullRefresh as View, Gravity.BOTTOM, 0, 0)
        mContactPop?.setOnPopWindowViewClick(object: BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                if (view.id == R.id.btn_chat_online) {
                    // Route text made from the sending and receiving values with an arrow between
                    // them, passed to the chat screen as the waybill address.
                    val buffer = StringBuffer()
                            .append(bean.sendSecond).append("->").append(bean.reciveSecond)

                    ARouter.getInstance().build("/chat/ChatActivity")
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
                    // Any popup click other than online chat calls the driver, or the app contact
                    // number if the driver has none.
                    callTel(bean.driverTel ?: AppConstants.CONTACT_TEL)
                }
            }
        })
    }

    /**
     * Called by the pull base class with freshly loaded rows. addListAtEnd below appends rows from
     * loading more.
     */
    override fun replaceList(list: List<WaybillBean>) {
        mAdapter?.replaceList(list)
    }

    override fun addListAtEnd(list: List<WaybillBean>) {
        mAdapter?.addListAtEnd(list)
    }

    override fun onStop() {
        super.onStop()
        // Closes an open picker when the fragment stops. The picker instance itself is kept.
        if (mTimePicker != null && mTimePicker?.isShowing == true) {
            mTimePicker?.dismiss()
        }
    }

    override fun onDestroyView() {
        // The popup is dismissed before super tears down the view that it was anchored to.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}
