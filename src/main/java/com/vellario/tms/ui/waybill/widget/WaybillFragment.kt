/*
 * Hosts the waybill screen: it picks which child list fragment to show from the user type and runs
 * a filter popup whose choices build one shared WaybillFilterBean. bindData wires the view-model
 * observers. A successful bind refreshes the user type and runs initView again, and initView picks
 * the header and the child fragment. The filter popup lazily creates the two area pickers and two
 * date pickers. Each picker writes into filterBean and switches the filter icon to its selected
 * look. Search and clean post filterBean on EventBus under R.id.id_waybill_filter for whoever
 * listens.
 */
package com.vellario.tms.ui.waybill.widget

import android.view.Gravity
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.AreaBean
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.widgets.pop.WaybillFilterPop
import com.vellario.common.widgets.pop.area.CityPicker
import com.vellario.common.widgets.pop.area.OnCityItemClickListener
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.WaybillVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.widget.customview.wheelview.DatePicker
import org.greenrobot.eventbus.EventBus
import timber.log.Timber
import java.util.Calendar

/**
 * 运单
 */
class WaybillFragment : BaseFragment<WaybillVMImpl>() {

    /**
     * Both child fragments are created on first show and reused after that, so later status
     * changes go through their setCurrStatus.
     */
    private var myWaybillFrg: MyWaybillFragment? = null
    private var otherWaybillFrg: OtherWaybillFragment? = null
    private var mFilterPop: WaybillFilterPop? = null
    private var mSendCityPicker: CityPicker? = null
    private var mReceiveCityPicker: CityPicker? = null
    /**
     * The single filter object that every picker writes into and that each search or clean posts;
     * clean resets it in place.
     */
    private val filterBean = WaybillFilterBean()
    private var mBeginPicker: DatePicker? = null
    /**
     * Set only when a non-empty area list arrives, so an empty result lets the next address tap
     * load again.
     */
    private var isLoadArea = false//是否加载过地址数据
    private var mEndPicker: DatePicker? = null
    /**
     * Records which child was shown last; onHiddenChanged reads it.
     */
    private var isShowMyWaybill = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_waybill
    }

    override fun initViewModel(): Class<WaybillVMImpl> {
        return WaybillVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }

    override fun beginLoad() {
    }

    override fun bindData() {
        super.bindData()
        // The user type is re-read from shared preferences, with 1 as the default, before the
        // layout is rebuilt for it.
        mViewModel?.bindMySelfSuccess?.observe(this, Observer {
            userType = SharedUtil.getInt("user_type", 1)
            initView()
        })
        // Both pickers get the same province list. An empty list is still passed on but leaves
        // isLoadArea false.
        mViewModel?.listArea?.observe(this, Observer {
            if (it.isNotEmpty()) {
                isLoadArea = true
            }
            mSendCityPicker?.replaceProvince(it)
            mReceiveCityPicker?.replaceProvince(it)
        })
        // Errors are forwarded to the pickers only while isInFragment() returns true.
        mViewModel?.areaError?.observe(this, Observer {
            if (isInFragment()) {
                mSendCityPicker?.loadError(it)
                mReceiveCityPicker?.loadError(it)
            }
        })
    }

    /**
     * Type 2 shows the title and the "my" list. Type 3 shows the radio group instead of the title
     * and starts on the "my" list. Type 1 and any unknown type show the title and the "other"
     * list. The listeners are set again on each call, which replaces the earlier ones.
     */
    private fun initView() {
        Timber.e("userType = ${getUserType()}")
        when (getUserType()) {
            1 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
                requireView().findViewById<RadioGroup>(R.id.rg_waybill).visibility = View.GONE
                showOtherWaybill()
            }
            2 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
                requireView().findViewById<RadioGroup>(R.id.rg_waybill).visibility = View.GONE
                showMyWaybill()
            }
            3 -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.GONE
                requireView().findViewById<RadioGroup>(R.id.rg_waybill).visibility = View.VISIBLE
                showMyWaybill()
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tv_title).visibility = View.VISIBLE
                requireView().findViewById<RadioGroup>(R.id.rg_waybill).visibility = View.GONE
                showOtherWaybill()
            }
        }
        // Only btn_other_waybill selects the other list; any other checked id shows the "my" list.
        requireView().findViewById<RadioGroup>(R.id.rg_waybill).setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.btn_other_waybill) {
                showOtherWaybill()
            } else {
                showMyWaybill()
            }
        }
        requireView().findViewById<AppCompatImageView>(R.id.btn_filter).setOnClickListener {
            showFilter()
        }
    }

    /**
     * -1 means no status and is ignored. Type 1 routes the status to the other list; every other
     * type sends it to the "my" list, so type 3 with status 2 calls showMyWaybill(2).
     */
    fun setCurrStatus(selectStatus: Int) {
        if (selectStatus != -1) {
            if (getUserType() == 1) {
                showOtherWaybill(selectStatus)
            } else {
                showMyWaybill(selectStatus)
            }
        }
    }

    /**
     * An existing child receives the status through setCurrStatus, including the default -1. A new
     * child gets it through newInstance. Either way the child is then placed into
     * R.id.fragment_waybill.
     */
    @JvmOverloads
    private fun showMyWaybill(selectStatus: Int = -1) {
        myWaybillFrg?.let {
            it.setCurrStatus(selectStatus)
        } ?: let {
            myWaybillFrg = MyWaybillFragment.newInstance(selectStatus)
        }
        isShowMyWaybill = true
        replaceFragment(myWaybillFrg, R.id.fragment_waybill, false)
    }

    @JvmOverloads
    private fun showOtherWaybill(selectStatus: Int = -1) {
        otherWaybillFrg?.let {
            it.setCurrStatus(selectStatus)
        } ?: let {
            otherWaybillFrg = OtherWaybillFragment.newInstance(selectStatus)
        }
        isShowMyWaybill = false
        replaceFragment(otherWaybillFrg, R.id.fragment_waybill, false)
    }

    /**
     * The popup is built once, but its click listener is set again before each show, so the
     * handlers always see current fields.
     */
    private fun showFilter() {
        if (mFilterPop == null) {
            mFilterPop = WaybillFilterPop(mContext!!)
        }
        mFilterPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                when (view.id) {
                    // Either address button creates both pickers, so one area load fills both of
                    // them through the listArea observer.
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
                        mSendCityPicker?.show()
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
                        mReceiveCityPicker?.show()
                    }
                    R.id.btn_begin_time -> {
                        if (mBeginPicker == null) {
                            initBeginDatePicker()
                        }
                        mBeginPicker?.showAtLocation(requireView().findViewById<View>(R.id.btn_filter), Gravity.BOTTOM, 0, 0)
                    }
                    R.id.btn_end_time -> {
                        if (mEndPicker == null) {
                            initEndDatePicker()
                        }
                        mEndPicker?.showAtLocation(requireView().findViewById<View>(R.id.btn_filter), Gravity.BOTTOM, 0, 0)
                    }
                    R.id.btn_search -> {
                        // Posts the current filter state so the lists can reload with it.
                        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_waybill_filter).setObj_2(filterBean).build())
                    }
                    // Clearing resets the bean, restores the normal icon and posts the empty
                    // filter, so the lists drop the old criteria.
                    R.id.btn_clean -> {
                        filterBean.clean()
                        refreshFilter(false)
                        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_waybill_filter).setObj_2(filterBean).build())
                    }
                }
            }
        })
        // The popup drops down under the title bar.
        mFilterPop?.showAsDropDown(requireView().findViewById(R.id.layout_title))
    }

    /**
     * 始发地址
     */
    private fun initSendCityPicker() {
        mSendCityPicker = CityPicker(mContext!!)
        mSendCityPicker?.setTitle(getString(R.string.tag_select_send_address))
        mSendCityPicker?.onCityItemListener = (object : OnCityItemClickListener {
            override fun onCancel() {

            }

            // The names are joined with no separator, and null levels become empty: province "A",
            // city null, district "C" shows as "AC". All three levels are stored, nulls included.
            override fun onSelect(province: AreaBean?, city: AreaBean?, district: AreaBean?) {
                mFilterPop?.refreshSendAddress(StringBuffer()
                        .append(province?.name ?: "")
                        .append(city?.name ?: "")
                        .append(district?.name ?: "").toString())
                filterBean.sendProvince = province
                filterBean.sendCity = city
                filterBean.sendDistrict = district
                // Any selection marks the filter as active, even one where every level is null.
                refreshFilter(true)
            }
        })
        // The picker asks for a reload, for instance after loadError. Clearing the flag first
        // means a later address tap also retries until data arrives.
        mSendCityPicker?.onLoadDataListener = (object : CityPicker.OnLoadDataListener {
            override fun onLoad() {
                isLoadArea = false
                mViewModel?.loadArea()
            }
        })
    }

    /**
     * 目的地址
     */
    private fun initReceiveCityPicker() {
        mReceiveCityPicker = CityPicker(mContext!!)
        mReceiveCityPicker?.setTitle(getString(R.string.tag_select_receive_address))
        mReceiveCityPicker?.onCityItemListener = (object : OnCityItemClickListener {
            override fun onCancel() {

            }

            // Mirrors the send picker but fills the receive fields and label.
            override fun onSelect(province: AreaBean?, city: AreaBean?, district: AreaBean?) {
                mFilterPop?.refreshReceiveAddress(StringBuffer()
                        .append(province?.name ?: "")
                        .append(city?.name ?: "")
                        .append(district?.name ?: "").toString())
                filterBean.receiveProvince = province
                filterBean.receiveCity = city
                filterBean.receiveDistrict = district
                refreshFilter(true)
            }
        })
        // Same reload path as the send picker; both pickers share isLoadArea.
        mReceiveCityPicker?.onLoadDataListener = (object : CityPicker.OnLoadDataListener {
            override fun onLoad() {
                isLoadArea = false
                mViewModel?.loadArea()
            }
        })
    }

    /**
     * 开始时间
     */
    private fun initBeginDatePicker() {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH counts from zero, while the picker takes months 1–12, so today's month is
        // shifted by one.
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        if (mBeginPicker == null) {
            mBeginPicker = DatePicker(mContext!!)
        }
        mBeginPicker?.setTitleText("请选择开始时间")
        // Dates can be picked from 2010-01-01 to 2050-12-31, and the picker opens on today.
        mBeginPicker?.setRangeStart(2010, 1, 1)
        mBeginPicker?.setRangeEnd(2050, 12, 31)
        mBeginPicker?.setSelectedItem(year, month, day)
        mBeginPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                // The picker's year, month and day strings are joined with dashes and compared
                // using the yyyy-MM-dd pattern.
                val selectTime = "$year-$month-$day"
                val endTime = filterBean.endTime
                // A positive result means the chosen begin is after the stored end, so it is
                // rejected with a toast and the filter stays unchanged. An equal date is accepted,
                // and with no end set the check is skipped.
                if (endTime != null && DateUtil.compareTime(selectTime, endTime, "yyyy-MM-dd") > 0) {
                    QToast.show(mContext, "选择的时间不能大于结束时间")
                } else {
                    filterBean.beginTime = selectTime
                    mFilterPop?.refreshBeginTime(selectTime)
                    refreshFilter(true)
                }
            }
        })
    }

    /**
     * 结束时间
     */
    private fun initEndDatePicker() {
        // Built the same way as the begin picker, but it checks against beginTime instead of
        // endTime.
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH) + 1
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        if (mEndPicker == null) {
            mEndPicker = DatePicker(mContext!!)
        }
        mEndPicker?.setTitleText("请选择结束时间")
        mEndPicker?.setRangeStart(2010, 1, 1)
        mEndPicker?.setRangeEnd(2050, 12, 31)
        mEndPicker?.setSelectedItem(year, month, day)
        mEndPicker?.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                val selectTime = "$year-$month-$day"
                val beginTime = filterBean.beginTime
                // A negative result means the end is before the stored begin, so it is rejected.
                // Equal dates pass, and a missing begin skips the check.
                if (beginTime != null && DateUtil.compareTime(selectTime, beginTime, "yyyy-MM-dd") < 0) {
                    QToast.show(mContext, "选择的时间不能小于开始时间")
                } else {
                    filterBean.endTime = selectTime
                    mFilterPop?.refreshEndTime(selectTime)
                    refreshFilter(true)
                }
            }
        })
    }

    /**
     * Only switches the filter button image. true is passed after every accepted selection and
     * false only from clean.
     */
    private fun refreshFilter(isSelect: Boolean) {
        if (isSelect) {
            requireView().findViewById<AppCompatImageView>(R.id.btn_filter).setImageResource(R.mipmap.icon_filter_select)
        } else {
            requireView().findViewById<AppCompatImageView>(R.id.btn_filter).setImageResource(R.mipmap.icon_filter_normal)
        }
    }

    /**
     * Only the "my" child is told about the hidden change, and only when it was the last one
     * shown; the other child never receives it from here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isShowMyWaybill) {
            myWaybillFrg?.onHiddenChanged(hidden)
        }
    }
}
