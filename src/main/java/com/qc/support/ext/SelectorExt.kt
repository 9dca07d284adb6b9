/*
 * Builds a DatePicker limited to 2010-01-01 through the end of next year, preselected on today.
 * Its listener passes the chosen date to block as one "year-month-day" string. The picker is
 * returned, not shown.
 */
package com.qc.support.ext

import android.content.Context
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import java.util.Calendar

/**
 * 日期选择器
 */
fun Context.initDatePicker(
    title: String = "",
    confirmStr: String = getString(com.qcloud.qclib.R.string.btn_ok),
    cancelStr: String = getString(com.qcloud.qclib.R.string.btn_cancel),
    block: (String) -> Unit
): DatePicker {
    val calendar: Calendar = Calendar.getInstance()
    val year = calendar[Calendar.YEAR]
    // Calendar.MONTH is zero-based, so adding 1 matches the 1–12 months used by the range calls
    // below.
    val month = calendar[Calendar.MONTH] + 1
    val day = calendar[Calendar.DAY_OF_MONTH]
    val picker = DatePicker(this)
    // 设置button文本
    picker.setFinishText(confirmStr)
    picker.setCancelText(cancelStr)
    picker.setTitleText(title)
    // 设置起始点
    picker.setRangeStart(2010, 1, 1)
    picker.setRangeEnd(year + 1, 12, 31)
    // 默认选择今天
    picker.setSelectedItem(year, month, day)
    picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
        override fun onDatePicked(year: String, month: String, day: String) {
            // The parts are joined exactly as the picker hands them over, so any zero padding
            // comes from DatePicker.
            block("$year-$month-$day")
        }
    })
    return picker
}
