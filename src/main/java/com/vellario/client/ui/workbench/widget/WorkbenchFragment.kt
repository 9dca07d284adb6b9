/*
 * Shows a banner carousel and shipment statistics for a date range held in the view model.
 * initViewAndData sets the range from the first of the current month to today and wires up the
 * date labels. beginLoad requests banners and calls loadData, which shows the range and asks the
 * view model to load. bindData observes the results and fills the statistics text, the two pie
 * charts, the banner and error toasts. pickDate changes one end of the range and reloads only when
 * begin is not after end.
 */
package com.vellario.client.ui.workbench.widget

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.client.R
import com.vellario.client.ui.workbench.viewmodel.impl.WorkbenchVMImpl
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.BannerBean
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.banner.CustomBanner
import com.qcloud.qclib.widget.customview.banner.OnPageClickListener
import com.qcloud.qclib.widget.customview.banner.ViewCreator
import com.qcloud.qclib.widget.customview.wheelview.DatePicker

import kotlinx.android.synthetic.main.fragment_client_workbench.*

/**
 * 货主工作台：轮播图，以及所选日期内的运单统计（发货运单数、应付运费、按货物类型和发货地点的饼图）。
 * 日期默认本月一日至今天，点开始或结束日期另选。
 */
class WorkbenchFragment : BaseFragment<WorkbenchVMImpl>() {

    private var mBanner: CustomBanner<BannerBean>? = null

    override fun getLayoutId() = R.layout.fragment_client_workbench

    override fun initViewModel(): Class<WorkbenchVMImpl> = WorkbenchVMImpl::class.java

    override fun initViewAndData() {
        val today = DateUtil.getCurrTime("yyyy-MM-dd")
        // Keeps the "yyyy-MM-" prefix of today and appends "01", so the range begins on the first
        // day of today's month.
        mViewModel?.beginTime = today.substring(0, 8) + "01"
        mViewModel?.endTime = today
        tv_begin_time.setOnClickListener { pickDate(true) }
        tv_end_time.setOnClickListener { pickDate(false) }
        initBanner()
    }

    override fun beginLoad() {
        mViewModel?.getBanner()
        loadData()
    }

    private fun loadData() {
        // The labels are refreshed from the view model before each load so they match the range
        // being queried.
        tv_begin_time.text = mViewModel?.beginTime
        tv_end_time.text = mViewModel?.endTime
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.statisticsInfo?.observe(this, Observer {
            tv_order_deliver.text = it.orderDeliver.toString()
            tv_pay_freight.text = getString(R.string.money_str, it.payFreight)
        })
        mViewModel?.listGoods?.observe(this, Observer { pie_goods.replaceList(it) })
        mViewModel?.listSendPoint?.observe(this, Observer { pie_send_point.replaceList(it) })
        mViewModel?.errorValue?.observe(this, Observer { QToast.show(mContext, it.message) })
        mViewModel?.bannerRes?.observe(this, Observer {
            // An empty banner list hides the whole banner area.
            layout_banner.visibility = if (it.isNotEmpty()) View.VISIBLE else View.GONE
            mBanner?.replaceData(it)
        })
    }

    /** Picks the begin or the end date; the range must not run backwards. */
    private fun pickDate(isBegin: Boolean) {
        // The stored time must be in yyyy-MM-dd form, because all three parts are parsed as Int
        // below to preselect the picker.
        val current = (if (isBegin) mViewModel?.beginTime else mViewModel?.endTime).orEmpty().split("-")
        val picker = DatePicker(mContext!!)
        picker.setTitleText(if (isBegin) "请选择开始时间" else "请选择结束时间")
        picker.setRangeStart(2010, 1, 1)
        picker.setRangeEnd(2050, 12, 31)
        picker.setSelectedItem(current[0].toInt(), current[1].toInt(), current[2].toInt())
        picker.setOnDatePickListener(object : DatePicker.OnYearMonthDayPickListener {
            override fun onDatePicked(year: String, month: String, day: String) {
                val date = "$year-$month-$day"
                // Only the edited end changes; the other end comes from the view model, so picking
                // a begin date pairs it with the current endTime.
                val begin = if (isBegin) date else mViewModel?.beginTime
                val end = if (isBegin) mViewModel?.endTime else date
                // A result above 0 means begin is after end. The range is then left as it was and
                // a toast is shown; equal dates are accepted.
                if (DateUtil.compareTime(begin, end, "yyyy-MM-dd") > 0) {
                    QToast.show(mContext, "开始时间不能大于结束时间")
                } else {
                    mViewModel?.beginTime = begin.orEmpty()
                    mViewModel?.endTime = end.orEmpty()
                    // Reloading refreshes the labels and queries the statistics for the new range.
                    loadData()
                }
            }
        })
        // tv_begin_time only supplies the window to attach to; the picker appears at the bottom.
        picker.showAtLocation(tv_begin_time, Gravity.BOTTOM, 0, 0)
    }

    private fun initBanner() {
        mBanner = mView?.findViewById(R.id.banner)
        mBanner?.setPages(object : ViewCreator<BannerBean> {
            override fun createView(context: Context, itemType: Int): View {
                // Inflates against a throwaway LinearLayout with attachToRoot false, so the item
                // gets layout params without being added to that parent.
                return LayoutInflater.from(mContext!!).inflate(R.layout.item_of_banner, LinearLayout(mContext) as ViewGroup, false)
            }

            override fun updateUi(context: Context, itemView: View, position: Int, bannerBean: BannerBean) {
                GlideUtil.loadRoundedImage(mContext!!, itemView.findViewById<AppCompatImageView>(R.id.iv_banner), bannerBean.image, R.mipmap.bmp_banner, 8)
            }
        })?.startTurning(3000)
        mBanner?.setOnPageClickListener(object : OnPageClickListener<BannerBean> {
            override fun onPageClick(position: Int, t: BannerBean) {
                // Only a non-blank url that starts with http opens the web page; any other banner
                // does nothing when tapped. The title falls back to a default when name is null.
                if (StringUtil.isNotBlank(t.url) && t.url!!.startsWith("http")) {
                    ARouter.getInstance().build("/common/WebActivity")
                        .withString("TITLE", t.name ?: "网页内容")
                        .withString("URL", t.url ?: "")
                        .navigation()
                }
            }
        })
    }
}
