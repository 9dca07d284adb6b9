/*
 * Runs a workbench screen for one of two account types, chosen by the integer userType, showing a
 * banner carousel, badge counts, an unread-message badge and a pull-to-refresh list of waybills.
 * Opening the screen triggers an automatic refresh, which asks the view model to load data and
 * rereads the unread count. Each LiveData result is then routed to the views: the banner, the
 * counters, the list or the empty state. The list adapter type and the title both depend on
 * userType, and the list is rebuilt if a bind event changes it. Taps on rows and on buttons inside
 * rows open other screens, dialogs or phone calls for that waybill.
 */
package com.vellario.tms.ui.workbench.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.CarrierWorkbenchBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.ui.dialog.LocationDialog
import com.vellario.common.utils.MessageUtil
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.tms.R
import com.vellario.tms.adapters.MyWaybillTransportingAdapter
import com.vellario.tms.adapters.OtherWaybillTransportingAdapter
import com.vellario.tms.ui.waybill.widget.NavigateActivity
import com.vellario.tms.ui.waybill.widget.TransportAgreementActivity
import com.vellario.tms.ui.waybill.widget.UploadErrorActivity
import com.vellario.tms.ui.waybill.widget.UploadPickUpActivity
import com.vellario.tms.ui.waybill.widget.UploadSignActivity
import com.vellario.tms.ui.workbench.viewmodel.impl.WorkbenchVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.DateUtil
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.EmptyLayout
import com.qcloud.qclib.widget.customview.banner.CustomBanner
import com.qcloud.qclib.widget.customview.banner.OnPageClickListener
import com.qcloud.qclib.widget.customview.banner.ViewCreator
import com.qcloud.qclib.widget.customview.wheelview.DateTimePicker

import org.greenrobot.eventbus.EventBus

import java.util.Calendar

/**
 * @Description -- 司机/承运工作台
 */
class WorkbenchFragment : BaseFragment<WorkbenchVMImpl>(),
    CommonRecyclerAdapter.OnHolderClickListener<WaybillBean> {

    /**
     * Carousel found in initBanner and filled by the bannerRes observer; null until initBanner
     * runs.
     */
    private var mBanner: CustomBanner<BannerBean>? = null

    /**
     * Date-time picker built once, on the first arrival-time change, and reused for every later
     * waybill.
     */
    private var mTimePicker: DateTimePicker? = null

    /**
     * Contact popup built once on first use; onDestroyView dismisses it if it is still showing.
     */
    private var mContactPop: SelectContactPop? = null

    /**
     * Adapter used while userType is 1. It is replaced by a new instance whenever initList runs
     * again.
     */
    private var mCarrierAdapter: OtherWaybillTransportingAdapter? = null

    /**
     * Adapter used for any userType other than 1. Like the carrier adapter, it is recreated by
     * initList.
     */
    private var mDriverAdapter: MyWaybillTransportingAdapter? = null

    /**
     * initView wires the refresh and button listeners, and initBanner and initList then set up the
     * carousel and the list, all through view lookups.
     */
    override fun initViewAndData() {
        initView()
        initBanner()
        initList()
    }

    /**
     * Only the banner is fetched here; list data and counts come from mViewModel.loadData, which
     * the refresh listener calls.
     */
    override fun beginLoad() {
        mViewModel?.getBanner()
    }

    /**
     * The title and a full refresh run on every resume, so the list and badges are reloaded each
     * time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        // userType 2 gets the driver title and every other value gets the carrier title.
        if (userType == 2) {
            view?.findViewById<AppCompatTextView>(R.id.tv_title)?.setText(R.string.title_driver_workbench)
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tv_title)?.setText(R.string.title_carrier_workbench)
        }
        view?.findViewById<PullRefreshLayout>(R.id.pull_refresh)?.autoRefresh()
    }

    /**
     * Registers one observer per view-model result; each observer only updates views and starts no
     * loading, apart from the auto-refreshes.
     */
    override fun bindData() {
        super.bindData()
        // A non-empty list shows the carousel and hides the static fallback image. An empty list
        // does the reverse.
        mViewModel?.bannerRes?.observe(this, Observer<List<BannerBean>> { list ->
            if (list.isNotEmpty()) {
                mBanner?.visibility = View.VISIBLE
                view?.findViewById<AppCompatImageView>(R.id.iv_banner)?.visibility = View.GONE
                //有数据
                mBanner?.replaceData(list)
                // With one page there is nothing to rotate, so auto-turning is stopped and swiping
                // is disabled. With two or more pages the rotation started in initBanner
                // continues.
                if (list.size < 2) {
                    mBanner?.stopTurning()
                    mBanner?.disableScroll()
                }
            } else {
                mBanner?.visibility = View.GONE
                view?.findViewById<AppCompatImageView>(R.id.iv_banner)?.visibility = View.VISIBLE
            }
        })

        // Each badge is shown with its number only when the count is above zero. For example,
        // enquiryPriceNum 3 shows "3", while 0 hides the badge.
        mViewModel?.workbenchValue?.observe(this, Observer<CarrierWorkbenchBean> { bean ->
            if (bean.enquiryPriceNum > 0) {
                view?.findViewById<AppCompatTextView>(R.id.tv_inquiry_price_num)?.visibility =
                    View.VISIBLE
                view?.findViewById<AppCompatTextView>(R.id.tv_inquiry_price_num)?.text =
                    bean.enquiryPriceNum.toString()
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_inquiry_price_num)?.visibility =
                    View.GONE
            }
            if (bean.waitForOrderNum > 0) {
                view?.findViewById<AppCompatTextView>(R.id.tv_to_receive_num)?.visibility =
                    View.VISIBLE
                view?.findViewById<AppCompatTextView>(R.id.tv_to_receive_num)?.text =
                    bean.waitForOrderNum.toString()
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_to_receive_num)?.visibility =
                    View.GONE
            }
        })
        // This is the end of a successful refresh. The spinner stops first, then the empty state
        // or the content is shown.
        mViewModel?.listValue?.observe(this, Observer<List<WaybillBean>> { list ->
            view?.findViewById<PullRefreshLayout>(R.id.pull_refresh)?.finishRefresh()
            if (list.isEmpty()) {
                view?.findViewById<EmptyLayout>(R.id.layout_empty)
                    ?.setEmptyImage(R.mipmap.icon_no_data)
                view?.findViewById<EmptyLayout>(R.id.layout_empty)?.setEmptyText(getString(R.string.tip_no_data))
                view?.findViewById<EmptyLayout>(R.id.layout_empty)?.showEmpty()
            } else {
                view?.findViewById<EmptyLayout>(R.id.layout_empty)?.showContent()
                // The list goes to the adapter that initList attached for the current userType, so
                // both must agree on the type.
                if (userType == 1) {
                    mCarrierAdapter?.replaceList(list)
                } else {
                    mDriverAdapter?.replaceList(list)
                }
            }
        })

        // When isHandle is true, the error replaces the list with the empty layout and the
        // message. Otherwise it appears only as a toast and the list keeps its current content.
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> { bean ->
            if (bean.isHandle) {
                view?.findViewById<PullRefreshLayout>(R.id.pull_refresh)?.finishRefresh()
                // The no-network image is chosen only when the message exactly equals this
                // network-failure text. Any other message gets the no-data image.
                if (StringUtil.isEquals(bean.message, "网络请求失败")) {
                    view?.findViewById<EmptyLayout>(R.id.layout_empty)
                        ?.setEmptyImage(R.mipmap.icon_no_net)
                } else {
                    view?.findViewById<EmptyLayout>(R.id.layout_empty)
                        ?.setEmptyImage(R.mipmap.icon_no_data)
                }
                view?.findViewById<EmptyLayout>(R.id.layout_empty)?.setEmptyText(bean.message)
                view?.findViewById<EmptyLayout>(R.id.layout_empty)?.showEmpty()
            } else {
                QToast.show(mContext, bean.message)
            }
        })

        // The toast is shown whatever the result. Only when isHandle is true does a refresh run,
        // so that the list shows the new arrival time.
        mViewModel?.setArriveTimeRes?.observe(this, Observer<LoadResBean> { bean ->
            stopLoadingDialog()
            QToast.show(mContext, bean.message)
            if (bean.isHandle) {
                view?.findViewById<PullRefreshLayout>(R.id.pull_refresh)?.autoRefresh()
            }
        })
        mViewModel?.bindMySelfSuccess?.observe(this, Observer<Boolean> {
            // Rereads the stored type, defaulting to 1, and updates the title; when the type
            // changed, the list adapter is rebuilt for it and the list reloads.
            val oldType = userType
            userType = SharedUtil.getInt("user_type", 1)
            if (userType != oldType) {
                initList()
                view?.findViewById<PullRefreshLayout>(R.id.pull_refresh)?.autoRefresh()
            }
            if (userType == 2) {
                view?.findViewById<AppCompatTextView>(R.id.tv_title)?.setText(R.string.title_driver_workbench)
            } else {
                view?.findViewById<AppCompatTextView>(R.id.tv_title)?.setText(R.string.title_carrier_workbench)
            }
        })
        mViewModel?.refreshUnread?.observe(this, Observer<Boolean> {
            refreshUnReadMessage()
        })
    }

    /**
     * Reads the unread count from MessageUtil and caps the badge text at two digits.
     */
    private fun refreshUnReadMessage() {
        val unRead = MessageUtil.getUnRead()
        if (unRead > 0) {
            view?.findViewById<AppCompatTextView>(R.id.tv_message_num)?.visibility = View.VISIBLE
            // For example, 42 shows "42" and 150 shows "99+". A count of 0 or below hides the
            // badge, as handled in the else branch.
            val tip = if (unRead < 100) unRead.toString() else "99+"
            view?.findViewById<AppCompatTextView>(R.id.tv_message_num)?.text = tip
        } else {
            view?.findViewById<AppCompatTextView>(R.id.tv_message_num)?.visibility = View.GONE
        }
    }

    private fun initView() {
        // Both manual pulls and autoRefresh land here. The data request ends through the listValue
        // or errorValue observers, which call finishRefresh.
        view?.findViewById<PullRefreshLayout>(R.id.pull_refresh)
            ?.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    mViewModel?.loadData()
                    refreshUnReadMessage()
                }
            })
        view?.findViewById<ConstraintLayout>(R.id.btn_inquiry_price)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    InquiryPriceActivity.openActivity(mContext!!, 2)
                }
            })
        view?.findViewById<ConstraintLayout>(R.id.btn_to_receive)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Does not open a screen itself. It posts an event with the id_go_to_waybill
                    // id and the UN_RECEIVE status key, for whatever EventBus subscriber handles
                    // it.
                    EventBus.getDefault()
                        .post(
                            RxBusEvent.newBuilder(R.id.id_go_to_waybill).setObj(WaybillStatus.UN_RECEIVE.key)
                                .build()
                        )
                }
            })
        view?.findViewById<ConstraintLayout>(R.id.btn_message)
            ?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    MessageCenterActivity.openActivity(mContext!!, 1)
                }
            })
    }

    private fun initBanner() {
        mBanner = mView?.findViewById<CustomBanner<BannerBean>>(R.id.banner)
        // The margin_4 dimension is used as the indicator's bottom offset, with the other offsets
        // at 0.
        val margin = resources.getDimensionPixelSize(R.dimen.margin_4)
        mBanner?.setIndicatorGravity(
            CustomBanner.IndicatorGravity.CENTER_HORIZONTAL, 0, 0, margin
        )
        // Pages are plain image views stretched to fill the slot, and images are loaded into them
        // by position in updateUi.
        mBanner?.setPages(object : ViewCreator<BannerBean> {
            override fun createView(context: Context, position: Int): View {
                val image = AppCompatImageView(mContext!!)
                image.scaleType = ImageView.ScaleType.FIT_XY
                return image
            }

            override fun updateUi(context: Context, view: View, position: Int, data: BannerBean) {
                // bmp_banner is the placeholder used while data.image is loading or cannot be
                // loaded.
                GlideUtil.loadImage(mContext!!, view as ImageView, data.image, R.mipmap.bmp_banner)
            }
        })?.startTurning(3000)
        mBanner?.setOnPageClickListener(object : OnPageClickListener<BannerBean> {
            override fun onPageClick(position: Int, t: BannerBean) {
                // The web screen opens only for a non-blank url that starts with "http"; clicks on
                // other pages do nothing. The default title text is used when name is null.
                if (StringUtil.isNotBlank(t.url) && t.url!!.startsWith("http")) {
                    ARouter.getInstance()
                        .build("/common/WebActivity")
                        .withString("TITLE", t.name ?: "网页内容")
                        .withString("URL", t.url ?: "")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                }
            }
        })
    }

    private fun initList() {
        // A new layout manager and a new adapter are set on every call, so running it again after
        // a userType change drops the old adapter and its items.
        view?.findViewById<RecyclerView>(R.id.list_content)?.setLayoutManager(LinearLayoutManager(mContext))
        if (userType == 1) {
            mCarrierAdapter = OtherWaybillTransportingAdapter(mContext!!)
            view?.findViewById<RecyclerView>(R.id.list_content)?.adapter = mCarrierAdapter
            mCarrierAdapter?.setOnHolderClick(this)
            mCarrierAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    view: AdapterView<*>?,
                    view1: View?,
                    i: Int,
                    l: Long
                ) {
                    // Reads the clicked row from the adapter's current mList by position, so the
                    // index must match the list last passed to replaceList.
                    toDetail(mCarrierAdapter!!.mList[i])
                }
            })
        } else {
            mDriverAdapter = MyWaybillTransportingAdapter(mContext!!)
            view?.findViewById<RecyclerView>(R.id.list_content)?.adapter = mDriverAdapter
            mDriverAdapter?.setOnHolderClick(this)
            mDriverAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
                override fun onItemClick(
                    view: AdapterView<*>?,
                    view1: View?,
                    i: Int,
                    l: Long
                ) {
                    toDetail(mDriverAdapter!!.mList[i])
                }
            })
        }
        // Resets the empty layout to the content view so that a new, still empty adapter does not
        // sit behind an old empty or error screen.
        view?.findViewById<EmptyLayout>(R.id.layout_empty)?.showContent()
    }

    /**
     * Dispatches on the id of the tapped child view. Null fields become "" before being passed on,
     * and missing phone numbers fall back to AppConstants.CONTACT_TEL.
     */
    override fun onHolderClick(view: View, t: WaybillBean, position: Int) {
        when (view.id) {
            //拨打调度员联系电话/发起联系/点击调度姓名
            R.id.iv_call_dispatcher, R.id.tv_dispatcher -> showContactDialog(t.staffId ?: "", t.staffName ?: "", t.staffTel ?: AppConstants.CONTACT_TEL)
            //拨打发货人电话
            R.id.iv_call_send -> callTel(t.sendTel ?: AppConstants.CONTACT_TEL)
            //拨打司机电话/点击司机姓名
            R.id.tv_driver_name -> callTel(t.driverTel ?: AppConstants.CONTACT_TEL)
            //打开导航
            R.id.iv_send_address -> NavigateActivity.openActivity(
                mContext!!, t.sendSecond
                    ?: "", t.sendAllAddress ?: ""
            )
            //进入详情
            R.id.layout_check_protocol -> toDetail(t)
            //进入运输协议页面
            R.id.btn_check_protocol -> TransportAgreementActivity.openActivity(
                mContext!!,
                t.id ?: "",
                t.waybillNo ?: "",
                "${t.sendFirst}--->${t.reciveFirst}",
                t.goodsListStr,
                t.carrierPayablePrice,
                t.requireSendTime ?: ""
            )
            //修改预计到达时间
            R.id.btn_change_arrive_time -> showTimePicker(t)
            //进入异常上报
            R.id.btn_upload_abnormal -> UploadErrorActivity.openActivity(
                mContext!!,
                t.waybillNo ?: "",
                t.camionPlateNo ?: ""
            )
            //拍照签收（上传签收单）
            R.id.btn_upload_sign_order -> UploadSignActivity.openActivity(
                mContext!!, t.id ?: "",
                t.camionPlateNo ?: "",
                t.waybillNo ?: "",
                t.camionPlateNo, t.driverName
            )
            //提货签收
            R.id.btn_sign_of_pick_up -> LocationDialog.show(
                mContext!!, 1,
                t.id ?: "", t.camionPlateNo ?: ""
            )
            //交付签收（现场签收）
            R.id.btn_sign_of_receive -> LocationDialog.show(
                mContext!!, 2,
                t.id ?: "", t.camionPlateNo ?: ""
            )
            //上传提货信息
            R.id.btn_upload_pick_up -> UploadPickUpActivity.openActivity(
                requireContext(), t.id,
                t.camionPlateNo, t.waybillNo, t.sendAllAddress
            )
        }
    }

    /**
     * Opens the detail route with the waybill id ("" when null) and its newStatus, which the
     * detail screen receives as extras.
     */
    private fun toDetail(bean: WaybillBean) {
        ARouter.getInstance()
            .build("/common/DetailActivity")
            .withString("WAYBILL_ID", bean.id ?: "")
            .withInt("WAYBILL_STATUS", bean.newStatus)
            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
            .navigation()
    }


    private fun showTimePicker(bean: WaybillBean) {
        // The range and the initial selection are set only on first creation. Later calls reuse
        // the picker with whatever was last selected.
        if (mTimePicker == null) {
            val calendar = Calendar.getInstance()
            val year = calendar.get(Calendar.YEAR)
            // Calendar.MONTH counts from 0, so for example March gives 2 and is shifted to 3 to
            // match the picker's 1-based months.
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DATE)
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)
            mTimePicker = DateTimePicker(mContext!!)
            mTimePicker?.setYearCycleDisable(true)
            // The selectable range runs from 1 January of the current year to 31 December of the
            // next year.
            mTimePicker?.setDateRangeStart(year, 1, 1)
            mTimePicker?.setDateRangeEnd(year + 1, 12, 31)
            mTimePicker?.setSelectedItem(year, month, day, hour, minute)
        }
        // The listener is replaced on each call so that the picked time is applied to the waybill
        // passed in this time, not the one from the first call.
        mTimePicker?.setOnDateTimePickListener(object : DateTimePicker.OnYearMonthDayTimePickListener {
            override fun onDateTimePicked(
                year: String,
                month: String,
                day: String,
                hour: String,
                minute: String
            ) {
                val arriveTime = "$year-$month-$day $hour:$minute"
                val currTime = DateUtil.getCurrTime("yyyy-MM-dd HH:mm")
                // A comparison result below 1 only shows a toast and sends nothing. Otherwise the
                // "year-month-day hour:minute" string is sent for bean.id, and the reply arrives
                // through setArriveTimeRes.
                if (DateUtil.compareTime(arriveTime, currTime, "yyyy-MM-dd HH:mm") < 1) {
                    QToast.show(mContext, "设定的时间不能小于当前时间")
                } else {
                    mViewModel?.setArriveTime(bean.id ?: "",arriveTime)

                }
            }
        })
        mTimePicker?.showAtLocation(view?.findViewById<RecyclerView>(R.id.list_content), Gravity.BOTTOM, 0, 0)
    }

    private fun showContactDialog(userId: String, userName: String, userTel: String) {
        // The popup is created once against the host activity and anchored at the bottom of the
        // list view.
        if (mContactPop == null) {
            mContactPop = SelectContactPop(activity!!)
        }
        mContactPop?.showAtLocation(view?.findViewById<RecyclerView>(R.id.list_content), Gravity.BOTTOM, 0, 0)
        // The click listener is set on every call, after showing, so that the captured userId,
        // userName and userTel belong to the row tapped most recently.
        mContactPop?.setOnPopWindowViewClick(object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                if (view.id == R.id.btn_chat_online) {
                    ARouter.getInstance()
                        .build("/chat/ChatActivity")
                        .withString("userId", userId)
                        .withString("USER_NAME", userName)
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                } else {
                    callTel(userTel)
                }
            }
        })
    }


    override fun initViewModel(): Class<WorkbenchVMImpl> {
        return WorkbenchVMImpl::class.java
    }

    override fun getLayoutId(): Int = R.layout.fragment_workbench

    /**
     * Dismisses the contact popup before the fragment's view is destroyed, because the popup is
     * anchored to that view and would otherwise stay on screen without it.
     */
    override fun onDestroyView() {
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroyView()
    }
}
