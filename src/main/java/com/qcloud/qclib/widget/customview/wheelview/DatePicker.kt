/*
 * A PopupWindow holding year, month and day WheelViews whose lists are chained. Choosing a year
 * rebuilds the months, and choosing a month rebuilds the days; each step clamps the selection into
 * what the range allows. The range and selection setters only store numbers. The show methods call
 * refreshWheels first, which clamps the selection and rebuilds every wheel. Finish dismisses the
 * popup and passes zero-padded strings to onPicked, which dispatches on the listener's subtype.
 */
package com.qcloud.qclib.widget.customview.wheelview

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.qcloud.qclib.R
import com.qcloud.qclib.utils.DateUtil
import java.util.Calendar

/**
 * 日期选择弹窗：年、月、日三个滚轮（mode 为 YEAR_MONTH 时只有年、月），只能选 setRangeStart 到 setRangeEnd 之间的日期。
 * 点“确定”后把选中的年（4 位）、月、日（各 2 位，如 "05"）交给监听器并关闭。
 * 范围和选中项在弹出时生效，所以可以在 showAtLocation 之前以任意顺序设置。
 */
open class DatePicker @JvmOverloads constructor(
    context: Context,
    private val mode: Int = YEAR_MONTH_DAY
) : PopupWindow(context) {

    protected val mContext: Context = context
    private val rootView: View = LayoutInflater.from(context).inflate(R.layout.pop_wheel_picker, null)
    private val tvTitle: TextView = rootView.findViewById(R.id.tv_picker_title)
    private val btnCancel: TextView = rootView.findViewById(R.id.btn_picker_cancel)
    private val btnFinish: TextView = rootView.findViewById(R.id.btn_picker_finish)
    private val layoutWheel: LinearLayout = rootView.findViewById(R.id.layout_picker_wheel)

    private val wheelYear = WheelView(context)
    private val wheelMonth = WheelView(context)
    private val wheelDay = WheelView(context)

    private val years = ArrayList<String>()
    private val months = ArrayList<String>()
    private val days = ArrayList<String>()

    /**
     * Defaults to ten years either side of the current year, set in init.
     */
    private var startYear: Int
    private var startMonth = 1
    private var startDay = 1
    private var endYear: Int
    private var endMonth = 12
    private var endDay = 31

    /**
     * Starts as today's date and is kept in step with the wheels by their select listeners.
     */
    private var selectedYear: Int
    private var selectedMonth: Int
    private var selectedDay: Int

    private var listener: OnDatePickListener? = null

    init {
        val calendar = Calendar.getInstance()
        selectedYear = calendar[Calendar.YEAR]
        selectedMonth = calendar[Calendar.MONTH] + 1
        selectedDay = calendar[Calendar.DAY_OF_MONTH]
        startYear = selectedYear - 10
        endYear = selectedYear + 10

        contentView = rootView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.wheel_picker_background)))

        addWheel(wheelYear)
        addWheel(wheelMonth)
        // In YEAR_MONTH mode the day wheel is never added, but refreshDays still fills its list.
        if (mode == YEAR_MONTH_DAY) addWheel(wheelDay)

        wheelYear.setOnItemSelectListener(object : WheelView.OnItemSelectListener {
            override fun onSelected(selectedIndex: Int) {
                // Selections are read back from the list strings, so each list must match its
                // wheel's items.
                selectedYear = years[selectedIndex].toInt()
                refreshMonths()
            }
        })
        wheelMonth.setOnItemSelectListener(object : WheelView.OnItemSelectListener {
            override fun onSelected(selectedIndex: Int) {
                selectedMonth = DateUtil.trimZero(months[selectedIndex])
                refreshDays()
            }
        })
        wheelDay.setOnItemSelectListener(object : WheelView.OnItemSelectListener {
            override fun onSelected(selectedIndex: Int) {
                selectedDay = DateUtil.trimZero(days[selectedIndex])
            }
        })

        btnCancel.setOnClickListener { dismiss() }
        btnFinish.setOnClickListener {
            // Dismisses before reporting, so the listener sees the popup already closed.
            dismiss()
            onPicked(selectedYear.toString(), DateUtil.fillZero(selectedMonth), DateUtil.fillZero(selectedDay))
        }
    }

    /**
     * 加一个按权重平分宽度的滚轮
     */
    protected fun addWheel(wheel: WheelView) {
        wheel.setUseWeight(true)
        // Width 0 with weight 1 splits the row equally among the wheels.
        layoutWheel.addView(wheel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }

    /**
     * 点“确定”后回调监听器
     */
    protected open fun onPicked(year: String, month: String, day: String) {
        // A null listener, or one of neither subtype, gets no call.
        when (val l = listener) {
            is OnYearMonthDayPickListener -> l.onDatePicked(year, month, day)
            is OnYearMonthPickListener -> l.onDatePicked(year, month)
        }
    }

    fun setTitleText(title: CharSequence?) {
        tvTitle.text = title
    }

    fun setFinishText(text: CharSequence?) {
        btnFinish.text = text
    }

    fun setCancelText(text: CharSequence?) {
        btnCancel.text = text
    }

    fun setYearCycleDisable(disable: Boolean) {
        wheelYear.setCycleDisable(disable)
    }

    @JvmOverloads
    fun setRangeStart(year: Int, month: Int, day: Int = 1) {
        startYear = year
        startMonth = month
        startDay = day
    }

    @JvmOverloads
    fun setRangeEnd(year: Int, month: Int, day: Int = 31) {
        endYear = year
        endMonth = month
        endDay = day
    }

    @JvmOverloads
    fun setSelectedItem(year: Int, month: Int, day: Int = 1) {
        selectedYear = year
        selectedMonth = month
        selectedDay = day
    }

    fun setOnDatePickListener(listener: OnDatePickListener?) {
        this.listener = listener
    }

    override fun showAtLocation(parent: View?, gravity: Int, x: Int, y: Int) {
        // Each opening rebuilds the wheels, so any range or selection change since the last
        // showing takes effect.
        refreshWheels()
        super.showAtLocation(parent, gravity, x, y)
    }

    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        refreshWheels()
        super.showAsDropDown(anchor, xoff, yoff, gravity)
    }

    /**
     * 按范围重建各滚轮，选中项超出范围时取最近的边界
     */
    private fun refreshWheels() {
        // In year-month mode endDay is ignored, and DateUtil.dayOfMonth(endYear, endMonth) is used
        // instead.
        val dayEnd = if (mode == YEAR_MONTH_DAY) endDay else DateUtil.dayOfMonth(endYear, endMonth)
        // Packing a date as yyyymmdd makes integer order match date order: 2020-03-05 becomes
        // 20200305.
        val start = startYear * 10000 + startMonth * 100 + startDay
        val end = endYear * 10000 + endMonth * 100 + dayEnd
        // maxOf(start, end) keeps coerceIn valid when the end comes before the start, collapsing
        // the range to the start date. Example: a selected 20301201 with an end of 20251231
        // becomes 20251231.
        val selected = (selectedYear * 10000 + selectedMonth * 100 + selectedDay).coerceIn(start, maxOf(start, end))
        // Unpacking 20251231 gives year 2025, month 12 and day 31.
        selectedYear = selected / 10000
        selectedMonth = selected / 100 % 100
        selectedDay = selected % 100

        years.clear()
        // An end year before the start year still yields the start year alone.
        for (y in startYear..maxOf(startYear, endYear)) years.add(y.toString())
        wheelYear.setItems(years, selectedYear.toString())
        refreshMonths()
    }

    private fun refreshMonths() {
        // Only the boundary years limit the months. Example: the range 2020-03 to 2022-06 offers
        // 03–12 in 2020, 01–12 in 2021 and 01–06 in 2022.
        val from = if (selectedYear == startYear) startMonth else 1
        val to = if (selectedYear == endYear) endMonth else 12
        // The month is clamped before setItems, so the selected string passed to the wheel is in
        // the list.
        selectedMonth = selectedMonth.coerceIn(from, maxOf(from, to))
        months.clear()
        for (m in from..maxOf(from, to)) months.add(DateUtil.fillZero(m))
        wheelMonth.setItems(months, DateUtil.fillZero(selectedMonth))
        refreshDays()
    }

    private fun refreshDays() {
        val dayOfMonth = DateUtil.dayOfMonth(selectedYear, selectedMonth)
        val from = if (selectedYear == startYear && selectedMonth == startMonth) startDay else 1
        // In the end month the last day is the smaller of endDay and DateUtil.dayOfMonth; in other
        // months it is dayOfMonth. Example: moving from day 31 to a month where that gives 30
        // clamps the selected day to 30.
        val to = if (selectedYear == endYear && selectedMonth == endMonth) minOf(endDay, dayOfMonth) else dayOfMonth
        selectedDay = selectedDay.coerceIn(from, maxOf(from, to))
        days.clear()
        for (d in from..maxOf(from, to)) days.add(DateUtil.fillZero(d))
        wheelDay.setItems(days, DateUtil.fillZero(selectedDay))
    }

    /**
     * 选好日期的监听
     */
    interface OnDatePickListener

    interface OnYearMonthDayPickListener : OnDatePickListener {
        fun onDatePicked(year: String, month: String, day: String)
    }

    interface OnYearMonthPickListener : OnDatePickListener {
        fun onDatePicked(year: String, month: String)
    }

    /**
     * Mode values are compared against mode, and any value other than YEAR_MONTH_DAY leaves out
     * the day wheel.
     */
    companion object {
        /** 年月日 */
        const val YEAR_MONTH_DAY = 0

        /** 年月 */
        const val YEAR_MONTH = 1
    }
}
