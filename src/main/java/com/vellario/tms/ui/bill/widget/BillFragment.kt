/*
 * Runs the bill screen: a tabbed pager of bill lists whose tabs come from the view model, plus a
 * filter popup whose choices (send and receive area, begin and end date) build up in one shared
 * WaybillFilterBean and are posted over EventBus with id id_bill_filter. initViewAndData reads
 * SELECT_STATUS and wires the filter button and the indicator. beginLoad asks the view model for
 * tab data, and bindData observes tab, area and area-error results. Pickers and the popup are
 * created lazily on first use, and isLoadArea stops area data being requested again after a
 * non-empty list has arrived. initIndicator must run before indicatorValue emits, or that list is
 * dropped.
 */
package com.vellario.tms.ui.bill.widget

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.AreaBean
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.widgets.pop.WaybillFilterPop
import com.vellario.common.widgets.pop.area.CityPicker
import com.vellario.common.widgets.pop.area.OnCityItemClickListener
import com.vellario.tms.R
import com.vellario.tms.adapters.BillViewAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.BillVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import com.qcloud.qclib.widget.viewpager.indicator.FixedIndicatorView
import com.qcloud.qclib.widget.viewpager.indicator.Indicator
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import org.greenrobot.eventbus.EventBus
import java.util.Calendar

/**
 * 单据页
 */
class BillFragment : BaseFragment<BillVMImpl>() {

    companion object {
        /**
         * Stores the status in arguments under "SELECT_STATUS". The default of -1 means no tab is
         * forced, because the indicator observer skips -1 and setCurrStatus ignores it.
         */
        fun newInstance(selectStatus: Int = -1): BillFragment {
            val billFragment = BillFragment()
            val bundle = Bundle()
            bundle.putInt("SELECT_STATUS", selectStatus)
            billFragment.arguments = bundle
            return billFragment

        }
    }

    /**
     * 筛选面板
     */
    private var mFilterPop: WaybillFilterPop? = null

    /**
     * 筛选bean
     */
    private val filterBean: WaybillFilterBean = WaybillFilterBean()

    /**
     * 起始时间
     */
    private var mBeginPicker: DatePicker? = null

    /**
     * 结束时间
     */
    private var mEndPicker: DatePicker? = null

    /**
     * 发货地
     */
    private var mSendCityPicker: CityPicker? = null

    /**
     * 收货地
     */
    private var mReceiveCityPicker: CityPicker? = null

    /**
     * 是否已加载区域数据
     */
    private var isLoadArea: Boolean = false

    /**
     * viewPage 适配器
     */
    private var mAdapter: BillViewAdapter? = null

    /**
     * 指示器
     */
    private var mIndicatorViewPager: IndicatorViewPager? = null

    /**
     * 选中的状态
     */
    private var selectStatus: Int = 1

    override fun getLayoutId(): Int = R.layout.fragment_bill

    override fun initViewModel(): Class<BillVMImpl> = BillVMImpl::class.java

    override fun initViewAndData() {
        // The field's initial 1 applies only when arguments are missing or lack the key. An
        // instance built by newInstance always carries the key, so its default is -1, not 1.
        selectStatus = arguments?.getInt("SELECT_STATUS", selectStatus) ?: selectStatus
        initView()
        initIndicator()
    }

    override fun beginLoad() {
        // Asks the view model to publish indicatorValue, which the observer in bindData feeds into
        // the adapter.
        mViewModel?.initIndicator()
    }

    override fun bindData() {
        super.bindData()
        //初始化指示器
        mViewModel?.indicatorValue?.observe(this, Observer {
            // mAdapter is only assigned in initIndicator. An emission that arrives before that is
            // ignored, not queued.
            if (mAdapter != null) {
                mAdapter!!.replaceList(it)
            }
            // This runs on every emission, so each new tab list jumps back to the requested page.
            // For example, SELECT_STATUS 3 selects pager index 2 every time.
            if (selectStatus != -1) {
                setCurrStatus(selectStatus)
            }
        })
        //区域数据
        mViewModel?.listArea?.observe(this, Observer {
            // The flag is set only for a non-empty list. After an empty result, the next address
            // click calls loadArea again.
            if (it.isNotEmpty()) {
                isLoadArea = true
            }
            // The click handlers create both pickers before calling loadArea, so one emission
            // normally fills both pickers.
            if (mSendCityPicker != null) {
                mSendCityPicker!!.replaceProvince(it)
            }
            if (mReceiveCityPicker != null) {
                mReceiveCityPicker!!.replaceProvince(it)
            }
        })
        //区域错误
        mViewModel?.areaError?.observe(this, Observer {
            // Errors are handed to the pickers only while isInFragment returns true; otherwise
            // they are dropped.
            if (isInFragment()) {
                if (mSendCityPicker != null) {
                    mSendCityPicker!!.loadError(it)
                }
                if (mReceiveCityPicker != null) {
                    mReceiveCityPicker!!.loadError(it)
                }
            }
        })
    }

    /**
     * 切换到状态对应的页
     */
    fun setCurrStatus(selectStatus: Int) {
        // Maps status 1..4 to pager index status-1 without a smooth scroll. -1 and any other value
        // leave the current page unchanged, and nothing happens if the indicator is not built yet.
        when (selectStatus) {
            -1 -> {
            }

            1 -> {
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager!!.setCurrentItem(0, false)
                }
            }

            2 -> {
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager!!.setCurrentItem(1, false)
                }
            }

            3 -> {
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager!!.setCurrentItem(2, false)
                }
            }

            4 -> {
                if (mIndicatorViewPager != null) {
                    mIndicatorViewPager!!.setCurrentItem(3, false)
                }
            }
        }
    }

    /**
     * 初始化布局
     */
    private fun initView() {
        view?.findViewById<AppCompatImageView>(R.id.btn_filter)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showFilter()
                }
            })
    }

    /**
     * 初始化指示器
     */
    private fun initIndicator() {
        // The bar drawable is drawn under the selected tab of the fiv_bill indicator.
        val scrollBar: ScrollBar = DrawableBar(mContext!!, R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM)
        view?.findViewById<FixedIndicatorView>(R.id.fiv_bill)?.setScrollBar(scrollBar)
        // Both colours are white, so tab text keeps the same colour during transitions.
        val selectColor: Int = ContextCompat.getColor(mContext!!, R.color.white)
        val unSelectColor: Int = ContextCompat.getColor(mContext!!, R.color.white)
        view?.findViewById<FixedIndicatorView>(R.id.fiv_bill)
            ?.setOnTransitionListener(OnTransitionTextListener().setColor(selectColor, unSelectColor))
        view?.findViewById<ViewPager>(R.id.vp_bill)?.run {
            // Keeps one page on each side of the current one alive.
            offscreenPageLimit = 1
        }
        // Uses view!!, so this must run after the fragment view exists; initViewAndData provides
        // that order.
        mIndicatorViewPager = IndicatorViewPager(
            view!!.findViewById<FixedIndicatorView>(R.id.fiv_bill) as Indicator,
            view!!.findViewById<ViewPager>(R.id.vp_bill)
        )
        // Pages are handled through childFragmentManager, so they are tied to this fragment rather
        // than the activity.
        mAdapter = BillViewAdapter(mContext!!, childFragmentManager)
        mIndicatorViewPager?.run {
            setAdapter(mAdapter!!)
        }
    }

    /**
     * 显示筛选面板
     */
    private fun showFilter() {
        // The popup is built once and reused, so its displayed values persist between openings.
        // The click listener is replaced on every show.
        if (mFilterPop == null) {
            mFilterPop = WaybillFilterPop(mContext!!)
        }
        mFilterPop?.run {
            setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
                override fun onViewClick(view: View) {
                    when (view.id) {
                        // Clears the shared bean, restores the normal filter icon and posts the
                        // emptied bean, so receivers get a filter with no conditions.
                        R.id.btn_clean -> {
                            filterBean.clean()
                            refreshFilter(false)
                            EventBus.getDefault().post(
                                RxBusEvent.newBuilder(R.id.id_bill_filter)
                                    .setObj_2(filterBean)
                                    .build()
                            )
                        }
                        // Posts the same bean instance that pickers keep changing, not a copy. The
                        // icon is left as it is.
                        R.id.btn_search -> {
                            EventBus.getDefault().post(
                                RxBusEvent.newBuilder(R.id.id_bill_filter)
                                    .setObj_2(filterBean)
                                    .build()
                            )
                        }
                        // Both pickers are created together so that a single listArea emission
                        // fills both. Area data is requested only while no non-empty list has
                        // arrived.
                        R.id.btn_send_address -> {
                            if (mSendCityPicker == null) {
                                initSendCityPicker()
                            }
                            if (mReceiveCityPicker == null) {
                                initReceiveCityPicker()
                            }
                            if (!isLoadArea) {
                                mViewModel?.loadArea()
                            }
                            mSendCityPicker?.run {
                                show()
                            }
                        }
                        R.id.btn_receive_address -> {
                            if (mSendCityPicker == null) {
                                initSendCityPicker()
                            }
                            if (mReceiveCityPicker == null) {
                                initReceiveCityPicker()
                            }
                            if (!isLoadArea) {
                                mViewModel?.loadArea()
                            }
                            mReceiveCityPicker?.run {
                                show()
                            }
                        }
                        // The date picker is shown with bottom gravity, using the filter button to
                        // locate the window.
                        R.id.btn_begin_time -> {
                            if (mBeginPicker == null) {
                                initBeginDatePicker()
                            }
                            mBeginPicker?.run {
                                showAtLocation(
                                    this@BillFragment.view?.findViewById<AppCompatImageView>(R.id.btn_filter),
                                    Gravity.BOTTOM,
                                    0,
                                    0
                                )
                            }
                        }
                        R.id.btn_end_time -> {
                            if (mEndPicker == null) {
                                initEndDatePicker()
                            }
                            mEndPicker?.run {
                                showAtLocation(
                                    this@BillFragment.view?.findViewById<AppCompatImageView>(R.id.btn_filter),
                                    Gravity.BOTTOM,
                                    0,
                                    0
                                )
                            }
                        }
                    }
                }
            })
        }
        // The popup drops down below the title layout.
        mFilterPop?.run {
            showAsDropDown(this@BillFragment.view?.findViewById<ConstraintLayout>(R.id.layout_title))
        }
    }

    /**
     * 初始化发货地
     */
    private fun initSendCityPicker() {
        // Picking a place joins the province, city and district names with no separator, and a
        // missing level adds nothing. For example, a province alone yields just its name. The
        // joined text goes to the popup, the three beans go to the send fields, and the icon
        // switches to selected.
        mSendCityPicker = CityPicker(mContext!!)
        mSendCityPicker?.run {
            setTitle(getString(R.string.tag_select_send_address))
            onCityItemListener = (object : OnCityItemClickListener {
                override fun onSelect(province: AreaBean?, city: AreaBean?, district: AreaBean?) {
                    val sendAddress: StringBuffer = StringBuffer()
                        .append(province?.name ?: "")
                        .append(city?.name ?: "")
                        .append(district?.name ?: "")
                    mFilterPop?.run {
                        refreshSendAddress(sendAddress.toString())
                    }
                    filterBean.run {
                        sendProvince = province
                        sendCity = city
                        sendDistrict = district
                    }
                    refreshFilter(true)
                }

                override fun onCancel() {
                }
            })
            // When the picker asks to load, the flag is cleared before the new request. It becomes
            // true again only if the reply is non-empty.
            onLoadDataListener = (object : CityPicker.OnLoadDataListener {
                override fun onLoad() {
                    isLoadArea = false
                    mViewModel?.loadArea()
                }
            })
        }
    }

    /**
     * 初始化收货地
     */
    private fun initReceiveCityPicker() {
        // Mirrors the send picker, but writes the receive fields and the receive text in the
        // popup.
        mReceiveCityPicker = CityPicker(mContext!!)
        mReceiveCityPicker?.run {
            setTitle(getString(R.string.tag_select_receive_address))
        }
        mReceiveCityPicker?.run {
            onCityItemListener = (object : OnCityItemClickListener {
                override fun onSelect(province: AreaBean?, city: AreaBean?, district: AreaBean?) {
                    val receiveAddress: StringBuffer = StringBuffer()
                        .append(province?.name ?: "")
                        .append(city?.name ?: "")
                        .append(district?.name ?: "")
                    mFilterPop?.run {
                        refreshReceiveAddress(receiveAddress.toString())
                    }
                    filterBean.run {
                        receiveProvince = province
                        receiveCity = city
                        receiveDistrict = district
                    }
                    refreshFilter(true)
                }

                override fun onCancel() {
                }
            })
            onLoadDataListener = (object : CityPicker.OnLoadDataListener {
                override fun onLoad() {
                    isLoadArea = false
                    mViewModel?.loadArea()
                }
            })
        }
    }

    /**
     * 初始化起始时间
     */
    private fun initBeginDatePicker() {
        // Calendar.MONTH is zero-based, so 1 is added. For example, March reads 2 and is stored as
        // 3. The picker opens on today's date within the fixed 2010–2050 range.
        val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        val currentMonth: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
        val currentDay: Int = Calendar.getInstance().get(Calendar.DATE)
        if (mBeginPicker == null) {
            mBeginPicker = DatePicker(mContext!!)
        }
        mBeginPicker?.run {
            setTitleText("请选择开始时间")
            setRangeStart(2010, 1, 1)
            setRangeEnd(2050, 12, 31)
            setSelectedItem(currentYear, currentMonth, currentDay)
            setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                override fun onDatePicked(year: String, month: String, day: String) {
                    // The date string is built from the picker's strings as year-month-day and
                    // compared with pattern "yyyy-MM-dd". A begin date is accepted when no end
                    // date is set, or when compareTime returns 0 or less, so a begin equal to the
                    // end passes.
                    val selectDate: String = "$year-$month-$day"
                    if (filterBean.endTime == null || DateUtil.compareTime(
                            selectDate,
                            filterBean.endTime.toString(),
                            "yyyy-MM-dd"
                        ) <= 0
                    ) {
                        filterBean.beginTime = selectDate
                        mFilterPop?.run {
                            refreshBeginTime(selectDate)
                        }
                        refreshFilter(true)
                    } else {
                        // On rejection, beginTime, the popup text and the icon all stay as they
                        // were.
                        QToast.show(this@BillFragment.mContext, "选择的时间不能大于结束时间")
                    }
                }
            })
        }
    }

    /**
     * 初始化结束时间
     */
    private fun initEndDatePicker() {
        val currentYear: Int = Calendar.getInstance().get(Calendar.YEAR)
        val currentMonth: Int = Calendar.getInstance().get(Calendar.MONTH) + 1
        val currentDay: Int = Calendar.getInstance().get(Calendar.DATE)
        if (mEndPicker == null) {
            mEndPicker = DatePicker(mContext!!)
        }
        mEndPicker?.run {
            setTitleText("请选择结束时间")
            setRangeStart(2010, 1, 1)
            setRangeEnd(2050, 12, 31)
            setSelectedItem(currentYear, currentMonth, currentDay)
            setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
                override fun onDatePicked(year: String, month: String, day: String) {
                    // Mirrors the begin check: an end date is accepted when no begin date is set,
                    // or when compareTime returns 0 or more, so equal dates pass.
                    val selectDate: String = "$year-$month-$day"
                    if (filterBean.beginTime == null || DateUtil.compareTime(
                            selectDate,
                            filterBean.beginTime.toString(),
                            "yyyy-MM-dd"
                        ) >= 0
                    ) {
                        filterBean.endTime = selectDate
                        mFilterPop?.run {
                            refreshEndTime(selectDate)
                        }
                        refreshFilter(true)
                    } else {
                        // On rejection, endTime and the popup text stay as they were.
                        QToast.show(this@BillFragment.mContext, "选择的时间不能小于开始时间")
                    }
                }
            })
        }
    }

    /**
     * 刷新筛选是否有数据
     */
    private fun refreshFilter(isSelect: Boolean) {
        // Only a successful pick passes true, and only clean passes false. The selected icon
        // therefore stays until clean is pressed, even after a search.
        if (isSelect) {
            view?.findViewById<AppCompatImageView>(R.id.btn_filter)
                ?.setImageResource(R.mipmap.icon_filter_select)
        } else {
            view?.findViewById<AppCompatImageView>(R.id.btn_filter)
                ?.setImageResource(R.mipmap.icon_filter_normal)
        }
    }

}
