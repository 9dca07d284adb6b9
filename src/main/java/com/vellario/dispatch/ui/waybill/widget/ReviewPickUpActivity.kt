/*
 * Shows a pick-up review screen for one waybill, with its goods items as tabbed pages. The waybill
 * id and car number arrive as intent extras and are handed to the view model, which loads the
 * goods items; each item becomes one page of the pager. layout_pick_up switches between loading,
 * content and error states, and a retry reloads the data. On confirm, check() gathers every page's
 * data into a SubmitWaybillBean plus a freight total and passes them to ConfirmCostActivity. A
 * reusable popup offers chat or a phone call with the driver, and activity results are forwarded
 * to the page on screen.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.SendBillBean
import com.vellario.common.beans.SubmitWaybillBean
import com.vellario.common.beans.WaybillGoodsInfoBean
import com.vellario.common.constants.AppConstants
import com.vellario.common.widgets.pop.SelectContactPop
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.ReviewPickUpViewAdapter
import com.vellario.dispatch.ui.waybill.viewmodel.impl.ReviewPickUpVMImpl
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.viewpager.indicator.IndicatorViewPager
import com.qcloud.qclib.widget.viewpager.listener.OnTransitionTextListener
import com.qcloud.qclib.widget.viewpager.slidebar.DrawableBar
import com.qcloud.qclib.widget.viewpager.slidebar.ScrollBar
import kotlinx.android.synthetic.main.activity_dispatch_review_pick_up.*

class ReviewPickUpActivity : BaseActivity<ReviewPickUpVMImpl>() {

    private var mContactPop: SelectContactPop? = null
    private var mAdapter: ReviewPickUpViewAdapter? = null
    // Both fields are rebuilt by check() on every confirm tap, and then handed to
    // ConfirmCostActivity.
    private var submitData: SubmitWaybillBean = SubmitWaybillBean()
    private var totalFreight = 0.0

    private var mIndicatorViewPager: IndicatorViewPager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dispatch_review_pick_up
    }

    override fun initViewModel(): Class<ReviewPickUpVMImpl> {
        return ReviewPickUpVMImpl::class.java
    }

    override fun initViewAndData() {
        // Missing extras become empty strings rather than null, and both values are set on the
        // view model before loadData() starts the request.
        mViewModel?.id = intent.getStringExtra("ID") ?: ""
        mViewModel?.carNum = intent.getStringExtra("CAR_NUM") ?: ""
        initView()
        loadData()
    }

    private fun loadData() {
        layout_pick_up.showLoading()
        mViewModel?.loadData()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listValue?.observe(this, Observer<List<WaybillGoodsInfoBean>> { result ->
            mAdapter?.replaceList(result)
            // The tab strip is shown only for two or more items. The pager keeps as many offscreen
            // pages as there are items, so three items give a limit of 3 and no page is dropped
            // while switching tabs.
            if (result.size > 1) {
                fiv_pick_up.visibility = View.VISIBLE
            } else {
                fiv_pick_up.visibility = View.GONE
            }
            vp_pick_up.offscreenPageLimit = result.size
            layout_pick_up.showContent()
        })
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> { result ->
            if (result.isHandle) {
                if (StringUtil.isEquals(result.message, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")) {
                    layout_pick_up.setErrorImage(R.mipmap.icon_no_net)
                } else {
                    layout_pick_up.setErrorImage(R.mipmap.icon_no_data)
                }
                layout_pick_up.setErrorText(result.message)
                layout_pick_up.showError()
            } else {
                QToast.show(this, result.message)
            }
        })
    }

    private fun initView() {
        val bar = DrawableBar(
            this,
            R.drawable.bg_scroll_bar, ScrollBar.Gravity.BOTTOM
        )
        fiv_pick_up.setScrollBar(bar)

        val selectColor = ContextCompat.getColor(this, R.color.colorAccent)
        val unSelectColor = ContextCompat.getColor(this, R.color.colorSubTitle)
        fiv_pick_up.onTransitionListener = OnTransitionTextListener().setColor(selectColor, unSelectColor)


        // This is the starting value only; the list observer raises it to the item count once data
        // arrives.
        vp_pick_up.offscreenPageLimit = 1

        mIndicatorViewPager = IndicatorViewPager(fiv_pick_up, vp_pick_up)
        mAdapter = ReviewPickUpViewAdapter(this, supportFragmentManager)
        mIndicatorViewPager?.adapter = mAdapter
        // Retry goes back through loadData(), so the loading state is shown again before the
        // request.
        layout_pick_up.setRetryListener { loadData() }

        btn_contact_driver.setOnClickListener {
            showContactDialog()
        }
        btn_confirm.setOnClickListener {
            // Nothing is opened when any page is incomplete; check() also fills submitData and
            // totalFreight, which are read here.
            if (check()) {
                ConfirmCostActivity.openActivity(
                    this,
                    mViewModel?.id ?: "",
                    submitData,
                    totalFreight
                )
            }
        }
    }

    // Collects every page's input into submitData and computes the total freight; false if a page is incomplete
    private fun check(): Boolean {
        // A fresh bean on each attempt keeps lists from an earlier tap from carrying over.
        submitData = SubmitWaybillBean()
        submitData.id = mViewModel?.id ?: ""
        mAdapter ?: let {
            QToast.show(this, "\u6682\u65e0\u53ef\u63d0\u4ea4\u7684\u5185\u5bb9")
            return false
        }
        // First pass: a null fragment or a null getData() exits check() with false at once,
        // because the return inside let leaves the whole function, before any list is built.
        mAdapter?.mFrgList?.forEach {
            it?.getData() ?: let {
                return false
            }
        }
        // The three lists are filled in page order, so index i of each refers to the same page;
        // missing values become "" or an empty list.
        val orderItemIds = ArrayList<String>()
        val sendBillLists = ArrayList<List<SendBillBean>>()
        val imageList = ArrayList<String>()
        var itemsTotal = 0.0
        mAdapter?.mFrgList?.forEach {
            val data = it?.getData()
            orderItemIds.add(data?.orderItemId ?: "")
            sendBillLists.add(data?.sendBillList ?: ArrayList())
            imageList.add(data?.images ?: "")

            val sendBillList = data?.sendBillList ?: ArrayList()
            // For example, bills of 10 goods at 2.5 and 4 goods at 5.0 add 25.0 + 20.0 = 45.0 to
            // itemsTotal.
            sendBillList.forEach { sendBill ->
                itemsTotal += sendBill.sendGoodsNum * sendBill.carrierPrice
            }
        }
        submitData.orderItemIds = orderItemIds
        submitData.sendBillList = sendBillLists
        submitData.images = imageList
        // Payment method 0 uses the summed item total. Any other value, including a null view
        // model, uses carrierTotalPrice, or 0.0 if that is null.
        totalFreight = if (mViewModel?.carrierPaymentMethod == 0) {
            itemsTotal
        } else {
            mViewModel?.carrierTotalPrice ?: 0.0
        }

        return true
    }

    private fun showContactDialog() {
        // The popup is created once and reused, while its click listener is set again on every
        // show.
        if (mContactPop == null) {
            mContactPop = SelectContactPop(this)
        }
        mContactPop?.showAtLocation(btn_contact_driver, Gravity.BOTTOM, 0, 0)
        mContactPop?.onPopWindowViewClick = object : BasePopupWindow.OnPopWindowViewClick {
            override fun onViewClick(view: View) {
                // The chat button routes to the chat screen with the driver's easemobId and name.
                // Any other clicked view dials driverTel, or AppConstants.CONTACT_TEL when that is
                // null.
                if (view.id == R.id.btn_chat_online) {
                    val path = "/chat/ChatActivity"
                    ARouter.getInstance()
                        .build(path)
                        .withString("userId", mViewModel?.easemobId ?: "")
                        .withString("USER_NAME", mViewModel?.driverName ?: "")
                        .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                        .navigation()
                } else {
                    callTel(mViewModel?.driverTel ?: AppConstants.CONTACT_TEL)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the page currently shown receives the result.
        mAdapter?.currentFragment?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * The extra keys "ID" and "CAR_NUM" must match the ones read in initViewAndData.
         */
        fun openActivity(context: Context, id: String, carNum: String) {
            val it = Intent(context, ReviewPickUpActivity:: class .java)
            it.putExtra("ID", id)
            it.putExtra("CAR_NUM", carNum)
            context.startActivity(it)
        }
    }

    override fun onDestroy() {
        // The popup is dismissed first, so its window is not left attached to an activity that is
        // being destroyed.
        if (mContactPop?.isShowing == true)
            mContactPop?.dismiss()
        super.onDestroy()
    }
}
