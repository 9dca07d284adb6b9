/*
 * Extends the year-month-day picker with hour and minute wheels whose list index equals the value,
 * so a wheel index is stored directly as the hour or minute. The init block fills both lists,
 * attaches the wheels and starts them at the current time. The wheel callbacks and setSelectedItem
 * keep selectedHour and selectedMinute current, and onPicked reads them when the date part reports
 * a pick.
 */
package com.qcloud.qclib.widget.customview.wheelview

import android.content.Context
import com.qcloud.qclib.utils.DateUtil
import java.util.Calendar

/**
 * 日期时间选择弹窗：在日期选择之外加上时（00-23）、分（00-59）两个滚轮，
 * 点“确定”后把年、月、日、时、分（除年外各 2 位）交给监听器并关闭
 */
class DateTimePicker(context: Context) : DatePicker(context, YEAR_MONTH_DAY) {

    private val wheelHour = WheelView(context)
    private val wheelMinute = WheelView(context)
    private val hours = ArrayList<String>()
    private val minutes = ArrayList<String>()
    /**
     * Hour from 0 to 23, which is also the hour wheel's index; the wheel changes it only after it
     * snaps to a new row.
     */
    private var selectedHour: Int
    private var selectedMinute: Int
    private var listener: OnYearMonthDayTimePickListener? = null

    init {
        val calendar = Calendar.getInstance()
        selectedHour = calendar[Calendar.HOUR_OF_DAY]
        selectedMinute = calendar[Calendar.MINUTE]
        // Index i holds the text built from i, so index 7 is seven o'clock; this is what lets the
        // listeners below copy the index as the value.
        for (h in 0..23) hours.add(DateUtil.fillZero(h))
        for (m in 0..59) minutes.add(DateUtil.fillZero(m))
        addWheel(wheelHour)
        addWheel(wheelMinute)
        wheelHour.setItems(hours, selectedHour)
        wheelMinute.setItems(minutes, selectedMinute)
        wheelHour.setOnItemSelectListener(object : WheelView.OnItemSelectListener {
            override fun onSelected(selectedIndex: Int) {
                selectedHour = selectedIndex
            }
        })
        wheelMinute.setOnItemSelectListener(object : WheelView.OnItemSelectListener {
            override fun onSelected(selectedIndex: Int) {
                selectedMinute = selectedIndex
            }
        })
    }

    fun setDateRangeStart(year: Int, month: Int, day: Int) = setRangeStart(year, month, day)

    fun setDateRangeEnd(year: Int, month: Int, day: Int) = setRangeEnd(year, month, day)

    fun setSelectedItem(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        setSelectedItem(year, month, day)
        // Clamped to the list range, so 25 becomes 23. It is set here directly because
        // setSelectedIndex moves the wheel without calling the select listener.
        selectedHour = hour.coerceIn(0, 23)
        selectedMinute = minute.coerceIn(0, 59)
        wheelHour.setSelectedIndex(selectedHour)
        wheelMinute.setSelectedIndex(selectedMinute)
    }

    fun setOnDateTimePickListener(listener: OnYearMonthDayTimePickListener?) {
        this.listener = listener
    }

    override fun onPicked(year: String, month: String, day: String) {
        // A null listener drops the pick; the hour and minute are whatever the wheels last snapped
        // to or setSelectedItem set.
        listener?.onDateTimePicked(year, month, day, DateUtil.fillZero(selectedHour), DateUtil.fillZero(selectedMinute))
    }

    interface OnYearMonthDayTimePickListener {
        fun onDateTimePicked(year: String, month: String, day: String, hour: String, minute: String)
    }
}
