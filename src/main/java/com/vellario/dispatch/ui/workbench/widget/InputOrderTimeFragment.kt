/*
 * Collects the time fields of an order being entered and hands the finished order on through
 * EventBus. refreshData stores the InputOrderBean built so far and shows its business name, route
 * and goods summary. The view model builds the rows in beginLoad and delivers them through
 * contentValue to the adapter. Tapping a row opens a shared date-time picker that writes the
 * picked value into that row. Submit checks the required rows, copies the first four row values
 * into the stored bean and posts it, so refreshData must run first or there is no bean to fill.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.InputOrderBean
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.workbench.viewmodel.impl.InputOrderTimeVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.wheelview.DateTimePicker
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_dispatch_input_order_time_info.view.*
import org.greenrobot.eventbus.EventBus

class InputOrderTimeFragment : BaseFragment<InputOrderTimeVMImpl>(),
    CommonRecyclerAdapter.OnHolderClickListener<InputBean> {

    private var mAdapter: InputAdapter? = null
    private var mPicker: DateTimePicker? = null
    /**
     * Stays null until refreshData runs; check writes the times into it and submit posts it.
     */
    private var submitData: InputOrderBean? = null

    override fun getLayoutId(): Int = R.layout.fragment_dispatch_input_order_time_info

    override fun initViewModel(): Class<InputOrderTimeVMImpl>? = InputOrderTimeVMImpl::class.java

    override fun initViewAndData() {
        initView()
    }

    /**
     * Only starts the load; the rows reach the adapter through the observer registered in
     * bindData.
     */
    override fun beginLoad() {
        mViewModel?.initContent()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.contentValue?.observe(this, Observer {
            mAdapter?.replaceList(it)
        })
    }

    fun refreshData(bean: InputOrderBean) {
        submitData = bean
        // Builds one entry per goods item, such as name "A", count 3 and unit "kg" giving
        // "A\t3kg,".
        val goodsNameAndCount: StringBuffer = StringBuffer()
        bean.receiveList.forEach {
            goodsNameAndCount.append(it.goodsName)
                .append("\t")
                .append(it.goodsNum)
                .append(it.goodsUnit)
                .append(",")
        }
        // Removes the comma after the last entry; the guard leaves an empty list as an empty
        // string.
        if (goodsNameAndCount.isNotEmpty()) {
            goodsNameAndCount.delete(goodsNameAndCount.length - 1, goodsNameAndCount.length)
        }

        requireView().tv_label.text = bean.businessName
        requireView().layout_path.refreshData(
            bean.sendAddress?.city,
            bean.mainAddress?.address?.city,
            goodsNameAndCount.toString()
        )
    }

    fun refreshSubmitBtn(isEnable: Boolean) {
        requireView().btn_submit.isEnabled = isEnable
    }


    private fun initView() {
        mAdapter = InputAdapter(mContext!!)
        requireView().list_content.layoutManager = LinearLayoutManager(mContext)
        requireView().list_content.adapter = mAdapter
        mAdapter?.setOnHolderClick(this@InputOrderTimeFragment)

        // Posts the address step's id with no payload, for whoever listens to go back a step.
        requireView().btn_pre.setOnClickListener {
            EventBus.getDefault()
                .post(
                    RxBusEvent.newBuilder(R.id.id_input_order_address)
                        .setObj_2(null)
                        .build()
                )
        }
        requireView().btn_submit.setOnClickListener {
            if (check()) {
                // Disabled before posting so repeated taps do not post the order twice; turning it
                // back on is left to callers of refreshSubmitBtn.
                refreshSubmitBtn(false)
                EventBus.getDefault()
                    .post(
                        RxBusEvent.newBuilder(R.id.id_input_order_submit)
                            .setObj_2(submitData)
                            .build()
                    )
            }
        }
    }


    override fun onHolderClick(view: View, t: InputBean, position: Int) {
        // The picker is created once and reused, but its listener is replaced on every tap so the
        // result goes to the row and position that was tapped.
        if (mPicker == null) {
            initPicket()
        }
        mPicker?.setOnDateTimePickListener(object :
            DateTimePicker.OnYearMonthDayTimePickListener {
            override fun onDateTimePicked(
                year: String,
                month: String,
                day: String,
                hour: String,
                minute: String
            ) {
                // The picker's strings are joined as-is into "year-month-day hour:minute", then
                // the row is redrawn in place.
                t.value = "$year-$month-$day $hour:$minute"
                mAdapter?.replaceItem(t, position)
            }

        })
        mPicker?.showAtLocation(requireView().list_content, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Allows dates from 1 January of last year to 31 December of next year and preselects the
     * current date and time.
     */
    private fun initPicket() {
        val calendar: Calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)        // get the year
        val month = calendar.get(Calendar.MONTH) + 1         // get month(res 0-11)
        val day = calendar.get(Calendar.DAY_OF_MONTH) // get day
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        mPicker = DateTimePicker(mContext!!)
        mPicker?.setDateRangeStart(year - 1, 1, 1)
        mPicker?.setDateRangeEnd(year + 1, 12, 31)
        mPicker?.setSelectedItem(year, month, day, hour, minute)
    }

    /**
     * The return inside forEach leaves check itself, so validation stops at the first starred row
     * with a blank value and shows that row's hint.
     */
    private fun check(): Boolean {
        if (mAdapter == null) {
            QToast.show(mContext, "无可提交内容")
            return false
        }
        mAdapter?.mList?.forEach {
            if (it.isStar && StringUtil.isBlank(it.value)) {
                QToast.show(mContext, it.hint)
                return false
            }
        }
        // Rows are mapped by position, so the view model must list order, pick-up, delivery and
        // return times in this order.
        submitData?.orderTime = mAdapter?.getItemByIndex(0)?.value
        submitData?.pickUpTime = mAdapter?.getItemByIndex(1)?.value
        submitData?.deliveryTime = mAdapter?.getItemByIndex(2)?.value
        submitData?.returnTime = mAdapter?.getItemByIndex(3)?.value
        return true
    }

    /**
     * Closes an open picker when the fragment stops, so the popup does not stay over a screen that
     * is no longer shown.
     */
    override fun onStop() {
        super.onStop()
        if (mPicker?.isShowing == true) {
            mPicker?.dismiss()
        }
    }

}
