/*
 * Opens date and date-time pickers as popups over a live activity, presses the finish button and
 * records the strings handed to the pick listener. Each test sets the range, then the selection,
 * then the listener. finish() shows the popup, drains the main looper and clicks the finish view.
 * The results show that a selection outside the range is moved to the nearer end, and that months,
 * days, hours and minutes come back as two-digit strings.
 */
package com.qcloud.qclib.widget.customview.wheelview

import android.app.Activity
import android.view.Gravity
import android.widget.TextView
import com.qcloud.qclib.R
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/**
 * 日期选择：选中项限制在范围内，交回的月、日、时、分补足两位（screens 拼成 "yyyy-MM-dd HH:mm" 去比较）
 */
@RunWith(RobolectricTestRunner::class)
class DatePickerTest {

    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The activity gets an AppCompat theme before any picker is built from it.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light)
    }

    private fun finish(picker: DatePicker) {
        // The picker is a popup anchored at the bottom of the decor view, and its finish button is
        // looked up in its contentView after it is shown.
        picker.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        ShadowLooper.idleMainLooper()
        picker.contentView.findViewById<TextView>(R.id.btn_picker_finish).performClick()
    }

    @Test
    fun selectionAfterTheRangeIsPickedAsTheRangeEnd() {
        val picker = DatePicker(activity)
        picker.setRangeStart(2010, 1, 1)
        picker.setRangeEnd(2021, 6, 15)
        // 2022-03-01 lies after 2021-06-15, so year, month and day all become the range end, not
        // just the year.
        picker.setSelectedItem(2022, 3, 1)
        var picked = ""
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                picked = "$year-$month-$day"
            }
        })
        finish(picker)
        // Month 6 comes back as "06".
        assertEquals("2021-06-15", picked)
    }

    @Test
    fun selectionBeforeTheRangeIsPickedAsTheRangeStart() {
        val picker = DatePicker(activity)
        picker.setRangeStart(2010, 3, 5)
        picker.setRangeEnd(2050, 12, 31)
        // 2009-01-01 lies before 2010-03-05, so the range start is picked.
        picker.setSelectedItem(2009, 1, 1)
        var picked = ""
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                picked = "$year-$month-$day"
            }
        })
        finish(picker)
        assertEquals("2010-03-05", picked)
    }

    @Test
    fun yearMonthPickerHandsBackYearAndPaddedMonth() {
        // In YEAR_MONTH mode the range and the selection take only a year and a month, and the
        // listener is the year-month kind.
        val picker = DatePicker(activity, DatePicker.YEAR_MONTH)
        picker.setRangeStart(1970, 1)
        picker.setRangeEnd(2050, 12)
        picker.setSelectedItem(2020, 7)
        var picked = ""
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthPickListener {
            override fun onDatePicked(year: String, month: String) {
                picked = "$year-$month"
            }
        })
        finish(picker)
        // Month 7 comes back as "07".
        assertEquals("2020-07", picked)
    }

    @Test
    fun dateTimePickerHandsBackPaddedHourAndMinute() {
        val picker = DateTimePicker(activity)
        picker.setDateRangeStart(2020, 1, 1)
        picker.setDateRangeEnd(2021, 12, 31)
        // Every field below 10 must come back padded: 2, 3, 4 and 5 become "02", "03", "04" and
        // "05".
        picker.setSelectedItem(2021, 2, 3, 4, 5)
        var picked = ""
        picker.setOnDateTimePickListener(object : DateTimePicker.OnYearMonthDayTimePickListener {
            override fun onDateTimePicked(year: String, month: String, day: String, hour: String, minute: String) {
                picked = "$year-$month-$day $hour:$minute"
            }
        })
        finish(picker)
        assertEquals("2021-02-03 04:05", picked)
    }
}
