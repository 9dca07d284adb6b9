/*
 * Lets the user pick a date and time in the current or next year on five wheels, and confirms the
 * choice only when DateUtil.compareTime ranks it at 1 or more against the current minute. init
 * sizes and locks the window. initDateView then fills the year, month, day, hour and minute lists,
 * wires each wheel's listener to the shared selection fields and moves the wheels to the current
 * time. Changing the year or month rebuilds the days through changeDayData, and changing the hour
 * rebuilds the minutes through changeMinuteData. On submit the selection is joined into selectTime
 * before the button listener is called.
 */
package com.vellario.tms.widgets.dialog

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.tms.R
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.ScreenUtil
import com.qcloud.qclib.widget.customview.wheelview.WheelView

import java.util.Calendar
import java.util.Collections

class UploadPickUpSuccessDialog(context: Context) : CommonDialog(context) {

    /**
     * Wheel items are kept in ascending order, because findItemIndex binary-searches them.
     */
    private val years = mutableListOf<String>()
    private val months = mutableListOf<String>()
    private val days = mutableListOf<String>()
    private val hours = mutableListOf<String>()
    private val minutes = mutableListOf<String>()

    /**
     * Year, month and day are tracked as indices. Hour and minute are kept as item strings at 65,
     * so the minute can be looked up again after changeMinuteData rebuilds its list.
     */
    private var selectedYearIndex = 0// 选中的年份索引
    private var selectedMonthIndex = 0// 选中的月份索引
    private var selectedDayIndex = 0// 选中的日期索引

    private var selectedHour = ""
    private var selectedMinute = ""

    /**
     * initDateView overwrites startYear and endYear with the current and next year. The month,
     * day, hour and minute bounds are not reassigned in this class. With these values every branch
     * of changeDayData and changeMinuteData yields whole months and minutes 00 to 59.
     */
    private var startYear: Int = 2019
    private var startMonth: Int = 1
    private var startDay: Int = 1

    private var endYear: Int = 2020
    private var endMonth: Int = 12
    private var endDay: Int = 31

    private var startHour = 0
    private var startMinute = 0

    private var endHour = 23
    private var endMinute = 59

    /**
     * This is set just before the button listener runs, so the listener can read it in "yyyy-MM-dd
     * HH:mm" form.
     */
    var selectTime = ""

    override fun initDialog() {

    }

    /**
     * The lists above are initialised before this block runs, so initDateView can fill them here.
     */
    init {
        //设置dialog的显示大小
        val dialogWindow = window
        val attr = dialogWindow?.attributes
        // For example, a 1080-pixel-wide screen gives 1080 * 9 / 10 = 972 pixels.
        attr?.width = ScreenUtil.getScreenWidth(mContext) * 9 / 10
        attr?.height = LinearLayout.LayoutParams.WRAP_CONTENT
        attr?.gravity = Gravity.CENTER
        dialogWindow?.attributes = attr
        //设置点击外部和返回键不取消Dialog
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initDateView()

        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener {view->

            selectTime = getSelectedYear()+'-'+ getSelectedMonth()+'-'+ getSelectedDay()+' '+selectedHour+':'+ selectedMinute

            val currData = DateUtil.getCurrTime("yyyy-MM-dd HH:mm")
            //如果输入的时间小于当前的时间,则交互提示错误信息
            val compareResult = DateUtil.compareTime(selectTime,currData,"yyyy-MM-dd HH:mm")
            // Below 1, a toast is shown and the dialog stays open, so the user can pick again.
            if (compareResult<1){
                QToast.show(mContext, "设定的时间不能小于当前时间")
            }else{
                dismiss()
                onDialogBtnClickListener?.onBtnClick(view)
            }
        }
    }

    /**
     * If the index points past the end of the list, the last item is used and that index is stored
     * back. For example, index 30 on a 30-item list becomes 29.
     */
    private fun getSelectedYear(): String {
        if(years.size <= selectedYearIndex) {
            selectedYearIndex = years.size - 1
        }
        return years[selectedYearIndex]
    }

    // 获取选中的月份
    private fun getSelectedMonth(): String {
        if(months.size <= selectedMonthIndex) {
            selectedMonthIndex = months.size - 1
        }
        return months[selectedMonthIndex]
    }

    // 获取选中的几号
    private fun getSelectedDay(): String {
        if(days.size <= selectedDayIndex) {
            selectedDayIndex = days.size - 1
        }
        return days[selectedDayIndex]
    }

    override fun getViewId() = R.layout.dialog_upload_pick_up_success


    private fun initDateView(){

        // Calendar.MONTH is zero-based, so 1 is added to match the "01".."12" month items.
        val calendar = Calendar.getInstance()
        val currYear = calendar[Calendar.YEAR]
        val currMonth = calendar[Calendar.MONTH]+1
        val currDay = calendar[Calendar.DAY_OF_MONTH]
        val currHour = calendar[Calendar.HOUR_OF_DAY]
        val currMinute = calendar[Calendar.MINUTE]

        //设置可选年分
        startYear=currYear
        // Only two years are offered: the current one and the next.
        endYear=currYear+1
        //填充可选年分
        years.clear()
        years.add(currYear.toString())
        years.add((currYear+1).toString())

        //填充可选月分
        months.clear()
        for (i in 1..12){
            months.add(DateUtil.fillZero(i))
        }

        // days is still empty and selectedDayIndex is 0 at this point. changeDayData therefore
        // falls back to today's padded day, so on the 15th the list becomes "01".."31" and the
        // index becomes 14.
        changeDayData(currYear, currMonth)

        hours.clear()
        for (i in 0..23){
            hours.add(DateUtil.fillZero(i))
        }

        // The minute list is built for the current hour before the minute wheel gets its items.
        changeMinuteData(currHour)
        /**
         * 设置字体大小
         */
        findViewById<WheelView>(R.id.wheel_year)?.setTextSize(13f)
        findViewById<WheelView>(R.id.wheel_month)?.setTextSize(13f)
        findViewById<WheelView>(R.id.wheel_day)?.setTextSize(13f)
        findViewById<WheelView>(R.id.wheel_hour)?.setTextSize(13f)
        findViewById<WheelView>(R.id.wheel_minute)?.setTextSize(13f)
        /**
         * 使用权重
         */
        findViewById<WheelView>(R.id.wheel_year)?.setUseWeight(true)
        findViewById<WheelView>(R.id.wheel_month)?.setUseWeight(true)
        findViewById<WheelView>(R.id.wheel_day)?.setUseWeight(true)
        findViewById<WheelView>(R.id.wheel_hour)?.setUseWeight(true)
        findViewById<WheelView>(R.id.wheel_minute)?.setUseWeight(true)
        /**
         * 是否循环
         */
        findViewById<WheelView>(R.id.wheel_year)?.setCycleDisable(true)//不能循环

        // Zero width with weight 1 makes the five wheels share the row equally.
        findViewById<WheelView>(R.id.wheel_year)?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        findViewById<WheelView>(R.id.wheel_year)?.setItems(years, selectedYearIndex)
        findViewById<WheelView>(R.id.wheel_year)?.setOnItemSelectListener(object : WheelView.OnItemSelectListener{
            override fun onSelected(selectedIndex: Int) {
                selectedYearIndex = selectedIndex
                // The year item is turned into an Int. The days are then rebuilt for that year and
                // the month already selected, so February follows leap years.
                val index = DateUtil.trimZero(years[selectedYearIndex])
                changeDayData(index, DateUtil.trimZero(months[selectedMonthIndex]))
                findViewById<WheelView>(R.id.wheel_day)?.setItems(days, selectedDayIndex)
            }
        })

        findViewById<WheelView>(R.id.wheel_month)?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        findViewById<WheelView>(R.id.wheel_month)?.setItems(months, selectedMonthIndex)
        findViewById<WheelView>(R.id.wheel_month)?.setOnItemSelectListener(object : WheelView.OnItemSelectListener{
            override fun onSelected(selectedIndex: Int) {
                // getSelectedYear clamps the year index before it is used for the new month's day
                // list.
                selectedMonthIndex = selectedIndex
                val month = months[selectedIndex]
                val year = DateUtil.trimZero(getSelectedYear())
                changeDayData(year, DateUtil.trimZero(month))
                findViewById<WheelView>(R.id.wheel_day)?.setItems(days, selectedDayIndex)
            }
        })

        findViewById<WheelView>(R.id.wheel_day)?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        findViewById<WheelView>(R.id.wheel_day)?.setItems(days, selectedDayIndex)
        findViewById<WheelView>(R.id.wheel_day)?.setOnItemSelectListener(object : WheelView.OnItemSelectListener{
            override fun onSelected(selectedIndex: Int) {
                selectedDayIndex = selectedIndex
            }
        })

        findViewById<WheelView>(R.id.wheel_hour)?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        // selectedHour is still "" here. The real hour is applied through setSelectedIndex further
        // down.
        findViewById<WheelView>(R.id.wheel_hour)?.setItems(hours, selectedHour)
        findViewById<WheelView>(R.id.wheel_hour)?.setOnItemSelectListener(object : WheelView.OnItemSelectListener{
            override fun onSelected(selectedIndex: Int) {
                // Changing the hour stores the new hour string and rebuilds the minutes for it.
                // The minute wheel then reselects selectedMinute by its text.
                selectedHour = hours[selectedIndex]
                changeMinuteData(DateUtil.trimZero(selectedHour))
                findViewById<WheelView>(R.id.wheel_minute)?.setItems(minutes, selectedMinute)
            }
        })

        findViewById<WheelView>(R.id.wheel_minute)?.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)
        findViewById<WheelView>(R.id.wheel_minute)?.setItems(minutes, selectedMinute)
        findViewById<WheelView>(R.id.wheel_minute)?.setOnItemSelectListener(object : WheelView.OnItemSelectListener{
            override fun onSelected(selectedIndex: Int) {
                selectedMinute = minutes[selectedIndex]

            }
        })

        // These lookups run only after all the lists are filled. findItemIndex compares
        // numerically, so month item "07" matches currMonth 7 at index 6.
        selectedYearIndex = findItemIndex(years,currYear)
        selectedMonthIndex = findItemIndex(months,currMonth)
        selectedDayIndex = findItemIndex(days,currDay)

        findViewById<WheelView>(R.id.wheel_year)?.setSelectedIndex(selectedYearIndex)
        findViewById<WheelView>(R.id.wheel_month)?.setSelectedIndex(selectedMonthIndex)
        findViewById<WheelView>(R.id.wheel_day)?.setSelectedIndex(selectedDayIndex)

        // The current hour and minute become the defaults that submit uses if the wheels are never
        // touched.
        selectedHour = DateUtil.fillZero(currHour)
        selectedMinute = DateUtil.fillZero(currMinute)

        val hourIndex = findItemIndex(hours,currHour)
        val minuteIndex = findItemIndex(minutes,currMinute)

        findViewById<WheelView>(R.id.wheel_hour)?.setSelectedIndex(hourIndex)
        findViewById<WheelView>(R.id.wheel_minute)?.setSelectedIndex(minuteIndex)

    }

    /**
     * 根据当前的年、月，修改天数据
     */
    private fun changeDayData(selectedYear: Int, selectedMonth: Int) {
        // The result is used as the last day of the month, and also as the bound that clamps
        // selectedDayIndex below.
        val dayOfMonth = DateUtil.dayOfMonth(selectedYear, selectedMonth)
        if(selectedDayIndex >= dayOfMonth) {
            selectedDayIndex = dayOfMonth - 1
        }
        val day: String
        // The day string chosen before the rebuild is remembered, so the same day stays selected
        // when it exists in the new month. If the index is beyond the old list, today's day is
        // used instead.
        day = if(days.size > selectedDayIndex) {
            days[selectedDayIndex]
        } else {
            DateUtil.fillZero(Calendar.getInstance()[Calendar.DAY_OF_MONTH])
        }
        days.clear()
        // The branches trim the first or last month of the start..end range. Only the first branch
        // uses both bounds, and it needs startYear equal to endYear.
        if(selectedYear == startYear && selectedMonth.toInt() == startMonth && selectedYear == endYear && selectedMonth.toInt() == endMonth) {
            // 开始时间，结束时间都在同一月内
            for(i in startDay..endDay) {
                days.add(DateUtil.fillZero(i))
            }
        } else if(selectedYear == startYear && selectedMonth == startMonth) {
            // 开始时间与所选时间在同一月内
            for(i in startDay..dayOfMonth) {
                days.add(DateUtil.fillZero(i))
            }
        } else if(selectedYear == endYear && selectedMonth == endMonth) {
            // 结束时间与所选时间在同一月内
            for(i in 1..endDay) {
                days.add(DateUtil.fillZero(i))
            }
        } else {
            // 其他时间，每月一号到最大一号
            for(i in 1..dayOfMonth) {
                days.add(DateUtil.fillZero(i))
            }
        }

        // If the remembered day is missing (for example "31" after switching to a 30-day month),
        // the selection falls back to the first item.
        var itemIndex = days.indexOf(day)
        itemIndex = if(itemIndex == -1) 0 else itemIndex

        selectedDayIndex = itemIndex
        // The wheel is refreshed here as well as in the year and month listeners, so the first
        // call from initDateView also updates it.
        findViewById<WheelView>(R.id.wheel_day)?.setItems(days, selectedDayIndex)
    }

    private fun changeMinuteData(hour: Int) {
        minutes.clear()
        // Only the start and end hours cut the minute range. Every other hour gets 00 to 59.
        if(hour == startHour) {
            for (minute in startMinute..59){
               minutes.add(DateUtil.fillZero(minute))
            }

        } else if(hour == endHour) {

            for (minute in 0..endMinute){
                minutes.add(DateUtil.fillZero(minute))
            }

        } else {

            for (minute in 0..59){
                minutes.add(DateUtil.fillZero(minute))
            }

        }

        // If the chosen minute no longer exists in the rebuilt list, it is reset to the list's
        // first entry.
        if (minutes.indexOf(selectedMinute) ==-1){
            selectedMinute = minutes[0]
        }

    }


    /**
     * The Int key is binary-searched among the string items with a comparator that turns both
     * sides into strings and then integers. The items must therefore be in ascending numeric
     * order.
     */
    private fun findItemIndex(items: MutableList<String>, item: Int) : Int{
       val result = Collections.binarySearch<Any>(items, item, Comparator<Any> { arg0, arg1 ->
            var arg0 = arg0.toString()
            var arg1 = arg1.toString()
            var compare = 0
            try {
                // One leading '0' is dropped when more characters follow, and values are compared
                // as integers; a string that fails to parse compares as equal.
                if(arg0.length > 1 && arg0.startsWith("0")) {
                    arg0 = arg0.substring(1)
                }
                if(arg1.length > 1 && arg1.startsWith("0")) {
                    arg1 = arg1.substring(1)
                }
                val arg0i = Integer.parseInt(arg0)
                val arg1i = Integer.parseInt(arg1)
                // A negative result means the first value is smaller, for example "07" against 12
                // gives 7 - 12 = -5.
                compare = arg0i - arg1i
            } catch(e: NumberFormatException) {
                e.printStackTrace()
            }
            compare
        })
        // A key that is not found gives a negative insertion point, which is mapped to index 0.
        return if(result < 0) 0 else result
    }

}
