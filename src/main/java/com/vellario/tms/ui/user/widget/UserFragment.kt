/*
 * Shows the signed-in user's profile page. On each resume it sets which menu rows are visible from
 * userType and starts a pull-to-refresh, and that refresh's listener asks the view model to load
 * data. The userInfo observer then ends the refresh, caches the bean in userInfo, and fills in the
 * avatar, the name and the remarks of the wallet, carrier, car and driver rows. The QR code,
 * wallet and user info click handlers read that cached bean, so they show a failure toast until a
 * load has delivered one. A scroll listener fades the title bar background in as the page scrolls.
 */
package com.vellario.tms.ui.user.widget

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.UserInfoBean
import com.vellario.common.constants.AppConstants
import com.vellario.tms.R
import com.vellario.tms.ui.mine.widget.MyCarActivity
import com.vellario.tms.ui.mine.widget.MyCarrierActivity
import com.vellario.tms.ui.mine.widget.MyComplaintActivity
import com.vellario.tms.ui.mine.widget.MyDriverActivity
import com.vellario.tms.ui.mine.widget.UploadDriverLicenseActivity
import com.vellario.tms.ui.user.viewmodel.impl.UserVMImpl
import com.vellario.tms.ui.wallet.widget.WalletActivity
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.fragment_user.*

/**
 * 用户信息界面
 */
class UserFragment : BaseFragment<UserVMImpl>() {

    // Latest bean from the userInfo observer; it is null until the first successful load, and the
    // click handlers check it before opening screens that need its fields.
    private var userInfo: UserInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun initViewModel(): Class<UserVMImpl> {
        return UserVMImpl::class.java
    }

    // initView must run here because it registers the refresh listener that onResume's autoRefresh
    // relies on.
    override fun initViewAndData() {
        initView()
        initToolbar()
    }

    // Runs each time the fragment resumes, so row visibility and user data are re-read whenever
    // the page becomes visible again.
    override fun onResume() {
        super.onResume()

        initUserType()
        pull_refresh.autoRefresh()
    }

    // Left empty because loading starts from autoRefresh in onResume.
    override fun beginLoad() {}

    override fun bindData() {
        super.bindData()

        // Each delivery stops the refresh animation and then rebuilds every user-dependent view
        // from the new bean.
        mViewModel?.userInfo?.observe(this, Observer { bean ->
            pull_refresh.finishRefresh()

            userInfo = bean

            // A sex of 0 picks the lady placeholder and any other value picks the man placeholder;
            // the chosen one is passed as the default image alongside headImage.
            val headResId = if (bean.sex == 0) R.mipmap.bmp_lady_head else R.mipmap.bmp_man_head
            GlideUtil.loadCircleImage(mContext!!, iv_user_head, bean.headImage, headResId)
            tv_user_name.text = bean.name

            // A walletStatus of 0 shows the open-wallet prompt in the accent color; any other
            // value shows the balance formatted through money_str in the subtitle color.
            if (bean.walletStatus == 0) {
                btn_my_wallet.setRemark(R.string.tag_to_open_wallet)
                btn_my_wallet.setRemarkColorRes(R.color.colorAccent)
            } else {
                btn_my_wallet.setRemark(getString(R.string.money_str, bean.balance))
                btn_my_wallet.setRemarkColorRes(R.color.colorSubTitle)
            }

            // Only the first two names are joined, so carriers [A, B, C] give "A,B等" while [A, B]
            // give "A,B". Unlike the car and driver rows, an empty or null list leaves the carrier
            // remark and its color unchanged.
            if (bean.carrierList?.isNotEmpty() == true) {
                var carrierName = bean.carrierList!!
                if (carrierName.size > 2) {
                    carrierName = carrierName.subList(0, 2)
                    btn_my_carrier.setRemark("${StringUtil.combineList(carrierName, ",")}等")
                } else {
                    btn_my_carrier.setRemark(StringUtil.combineList(bean.carrierList, ","))
                }
            }

            // Uses the same two-name truncation as carriers; an empty or null list shows the
            // bind-car prompt in the accent color instead.
            if (bean.camionList?.isNotEmpty() == true) {
                var carName = bean.camionList!!
                if (carName.size > 2) {
                    carName = carName.subList(0, 2)
                    btn_my_car.setRemark("${StringUtil.combineList(carName, ",")}等")
                } else {
                    btn_my_car.setRemark(StringUtil.combineList(bean.camionList, ","))
                }
                btn_my_car.setRemarkColorRes(R.color.colorSubTitle)
            } else {
                btn_my_car.setRemark(R.string.tag_to_bind_car)
                btn_my_car.setRemarkColorRes(R.color.colorAccent)
            }

            // Follows the same rule for drivers and falls back to the bind-driver prompt.
            if (bean.driverList?.isNotEmpty() == true) {
                var driverName = bean.driverList!!
                if (driverName.size > 2) {
                    driverName = driverName.subList(0, 2)
                    btn_my_driver.setRemark("${StringUtil.combineList(driverName, ",")}等")
                } else {
                    btn_my_driver.setRemark(StringUtil.combineList(bean.driverList, ","))
                }
                btn_my_driver.setRemarkColorRes(R.color.colorSubTitle)
            } else {
                btn_my_driver.setRemark(R.string.tag_to_bind_driver)
                btn_my_driver.setRemarkColorRes(R.color.colorAccent)
            }
        })

        // After a bind-myself success, the user type is re-read from the shared preference key
        // user_type (default 1) and row visibility is recomputed.
        mViewModel?.bindMySelfSuccess?.observe(this, Observer {
            userType = SharedUtil.getInt("user_type", 1)
            initUserType()
        })

        //错误返回
        mViewModel?.errorValue?.observe(this, Observer { bean ->
            QToast.show(mContext, bean.message)
            // The toast always shows, but the refresh is ended only when the error is flagged
            // isHandle; otherwise the refresh animation keeps running.
            if (bean.isHandle) {
                pull_refresh.finishRefresh()
            }
        })
    }

    private fun initView() {
        // Both a pull-down and autoRefresh land here; the result comes back through the userInfo
        // observer.
        pull_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mViewModel?.loadData()
            }
        })

        iv_right.setOnClickListener {
            SettingActivity.openActivity(mContext!!)
        }

        iv_qr_code.setOnClickListener {
            if (userInfo != null) {
                // A null sex is passed as 1.
                QrCodeActivity.openActivity(
                    mContext!!,
                    userInfo?.headImage,
                    userInfo?.name,
                    userInfo?.qrcode,
                    userInfo?.sex ?: 1
                )
            } else {
                QToast.show(mContext, "获取用户信息失败。")
            }
        }

        btn_my_wallet.setOnClickListener {
            if (userInfo != null) {
                // A walletStatus of 1 opens the wallet directly. Otherwise user type 2 is sent to
                // upload a driver license, and every other type still opens the wallet.
                if (userInfo?.walletStatus == 1) {
                    WalletActivity.openActivity(mContext!!)
                } else {
                    when (userType) {
                        2 -> UploadDriverLicenseActivity.openActivity(mContext!!)
                        else -> WalletActivity.openActivity(mContext!!)
                    }
                }
            } else {
                QToast.show(mContext, "获取用户信息失败。")
            }
        }

        btn_my_carrier.setOnClickListener {
            MyCarrierActivity.openActivity(mContext!!)
        }

        btn_my_car.setOnClickListener {
            MyCarActivity.openActivity(mContext!!)
        }

        btn_my_driver.setOnClickListener {
            MyDriverActivity.openActivity(mContext!!)
        }

        btn_user_info.setOnClickListener {
            if (userInfo != null) {
                UserInfoActivity.openActivity(
                    mContext!!,
                    userInfo?.name,
                    userInfo?.headImage,
                    userInfo?.expiryDate,
                    userInfo?.validEndDate,
                    userInfo?.sex ?: 1,
                    userInfo?.bankCard,
                )
            } else {
                QToast.show(mContext, "获取用户信息失败。")
            }
        }

        btn_my_complaint.setOnClickListener {
            MyComplaintActivity.openActivity(mContext!!)
        }

        btn_book_path.setOnClickListener {
            BookPathActivity.openActivity(mContext!!)
        }

        btn_about_us.setOnClickListener {
            // About us is opened through an ARouter path rather than a class reference, with a
            // left-right slide transition.
            ARouter.getInstance().build("/common/AboutUsActivity")
                .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }

        btn_contact_service.setOnClickListener {
            // Dials the fixed service number from AppConstants.
            callTel(AppConstants.CONTACT_TEL)
        }
    }

    // Types 1 and 3 get the same layout: the carrier row is hidden and the car, driver and
    // book-path rows are shown. Type 2 is the reverse. Any other value changes nothing, so the
    // previous visibility stays. Each row's divider line always follows its row.
    private fun initUserType() {
        when (userType) {
            1 -> {
                btn_my_carrier.visibility = View.GONE
                line_carrier.visibility = View.GONE
                btn_my_car.visibility = View.VISIBLE
                line_car.visibility = View.VISIBLE
                btn_my_driver.visibility = View.VISIBLE
                line_driver.visibility = View.VISIBLE
                btn_book_path.visibility = View.VISIBLE
                line_book_path.visibility = View.VISIBLE
            }
            3 -> {
                btn_my_carrier.visibility = View.GONE
                line_carrier.visibility = View.GONE
                btn_my_car.visibility = View.VISIBLE
                line_car.visibility = View.VISIBLE
                btn_my_driver.visibility = View.VISIBLE
                line_driver.visibility = View.VISIBLE
                btn_book_path.visibility = View.VISIBLE
                line_book_path.visibility = View.VISIBLE
            }
            2 -> {
                btn_my_carrier.visibility = View.VISIBLE
                line_carrier.visibility = View.VISIBLE
                btn_my_car.visibility = View.GONE
                line_car.visibility = View.GONE
                btn_my_driver.visibility = View.GONE
                line_driver.visibility = View.GONE
                btn_book_path.visibility = View.GONE
                line_book_path.visibility = View.GONE
            }
        }
    }

    private fun initToolbar() {
        // The title background starts fully transparent; the safe calls skip this if the view or
        // its background drawable is missing.
        layout_title?.background?.alpha = 0

        scroll_view.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val height: Int = layout_title.height
            // Alpha grows linearly over one title height. With a height of 100, a scrollY of 40
            // gives 102, and a scrollY of 100 or more is clamped to 255. A zero height, as before
            // layout, is replaced by 1 so the division cannot fail.
            val alpha: Int = 255 * scrollY / if (height == 0) 1 else height
            if (alpha <= 0) layout_title.background.alpha = 0 else if (alpha >= 255) layout_title.background.alpha =
                255 else layout_title.background.alpha = alpha
        }
    }
}
