package com.vellario.dispatch.ui.workbench.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseApplication
import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.BannerBean
import com.vellario.common.beans.WaybillNewNumBean
import com.vellario.common.enums.OrderStatus
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.utils.MessageUtil
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.widget.SettingActivity
import com.vellario.dispatch.ui.workbench.viewmodel.impl.WorkbenchVMImpl
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.refresh.api.RefreshLayout
import com.qcloud.qclib.refresh.listener.OnRefreshListener
import com.qcloud.qclib.utils.ApiReplaceUtil
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.widget.customview.banner.CustomBanner
import com.qcloud.qclib.widget.customview.banner.OnPageClickListener
import com.qcloud.qclib.widget.customview.banner.ViewCreator

import kotlinx.android.synthetic.main.fragment_dispatch_workbench.*

import org.greenrobot.eventbus.EventBus

/**
 * 工作台
 */
class WorkbenchFragment : BaseFragment<WorkbenchVMImpl>() {

  /*** 轮播图* */
  private var mBanner: CustomBanner<BannerBean>? = null

  override fun getLayoutId() = R.layout.fragment_dispatch_workbench

  override fun initViewModel(): Class<WorkbenchVMImpl> = WorkbenchVMImpl::class.java

  override fun initViewAndData() {
    initView()
    initBanner()
  }

  override fun beginLoad() {
    mViewModel?.getBanner()
  }

  override fun onResume() {
    super.onResume()
    pull_refresh.autoRefresh()
  }

  override fun bindData() {
    super.bindData()
    mViewModel?.numberRes?.observe(this, object : Observer<WaybillNewNumBean> {
      override fun onChanged(bean: WaybillNewNumBean) {
        pull_refresh.finishRefresh()
        if (bean.waybill > 0) {
          tv_un_receive_num.visibility = View.VISIBLE
          tv_un_receive_num.text = bean.waybill.toString()
        } else {
          tv_un_receive_num.visibility = View.GONE
          tv_un_receive_num.text = "0"
        }
        if (bean.waitStaffConfirm > 0) {
          tv_pick_up_confirm_num.visibility = View.VISIBLE
          tv_pick_up_confirm_num.text = bean.waitStaffConfirm.toString()
        } else {
          tv_pick_up_confirm_num.visibility = View.GONE
          tv_pick_up_confirm_num.text = "0"
        }
        if (bean.pickupOut > 0) {
          tv_picket_up_num.visibility = View.VISIBLE
          tv_picket_up_num.text = bean.pickupOut.toString()
        } else {
          tv_picket_up_num.visibility = View.GONE
          tv_picket_up_num.text = "0"
        }
        if (bean.receiveTime > 0) {
          tv_sign_num.visibility = View.VISIBLE
          tv_sign_num.text = bean.receiveTime.toString()
        } else {
          tv_sign_num.visibility = View.GONE
          tv_sign_num.text = "0"
        }
        if (bean.order > 0) {
          tv_to_dispatch_num.text = ApiReplaceUtil.fromHtml(getString(R.string.text_to_dispatch_order_num, bean.order))
        } else {
          tv_to_dispatch_num.text = ""
        }
      }
    })
    mViewModel?.bannerRes?.observe(this, object : Observer<List<BannerBean>> {
      override fun onChanged(list: List<BannerBean>) {
        if (list.isNotEmpty()) {
          layout_banner.visibility = View.VISIBLE
          mBanner?.replaceData(list)
          if (list.size < 2) {
            mBanner?.stopTurning()
            mBanner?.disableScroll()
          }
        } else {
          layout_banner.visibility = View.GONE
        }
      }
    })
    mViewModel?.refreshUnread?.observe(this, object : Observer<Boolean> {
      override fun onChanged(b: Boolean) {
        refreshUnReadMessage()
      }
    })
  }

  /**
   * 常用事件被点击 登录验证
   */
  fun getOnClickListener(listener: View.OnClickListener): View.OnClickListener {
    val clickListener: View.OnClickListener = object : View.OnClickListener {
      override fun onClick(v: View) {
        if (BaseApplication.isLogin()) {
          listener.onClick(v)
        } else {
          ARouter.getInstance().build("/app/LoginActivity").withInt("USER_CLASSIFY", 2).navigation()
        }
      }
    }
    return clickListener
  }

  /**
   * 初始化View
   */
  private fun initView() {
    toolbar.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {
      override fun onBtnClick(v: View) {
        when (v.id) {
          R.id.iv_right -> {
            getOnClickListener(object : View.OnClickListener {
              override fun onClick(v: View) {
                SettingActivity.openActivity(mContext!!)
              }
            }).onClick(v)
          }
          else -> {
          }
        }
      }
    })

    iv_message.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        ARouter.getInstance().build("/app/MessageCenterActivity").withInt("TYPE", 1)
          .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
      }
    }))

    pull_refresh.setOnRefreshListener(object : OnRefreshListener {
      override fun onRefresh(refreshLayout: RefreshLayout) {
        toolbar.showUserInfo()
        mViewModel?.loadNumber()
        refreshUnReadMessage()
      }
    })

    btn_un_receive.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_go_to_waybill).setObj_2(WaybillStatus.UN_RECEIVE.key).build())
      }
    }))
    btn_pick_up_confirm.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_go_to_waybill).setObj_2(WaybillStatus.UN_PICK_UP.key).build())
      }
    }))
    btn_pick_up.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_go_to_waybill).setObj_2(WaybillStatus.UN_PICK_UP.key).build())
      }
    }))
    btn_sign_timeout.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_go_to_waybill).setObj_2(WaybillStatus.TRANSPORTING.key).build())
      }
    }))

    btn_input_order.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        InputOrderActivity.openActivity(mContext!!)
      }
    }))
    btn_go_to_dispatch.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_go_to_order).setObj_2(OrderStatus.UN_DISPATCH.key).build())
      }
    }))
    btn_my_client.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        MyClientActivity.openActivity(mContext!!)
      }
    }))
    btn_carrier.setOnClickListener(getOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View) {
        ManageCarrierActivity.openActivity(mContext!!)
      }
    }))
  }

  private fun refreshUnReadMessage() {

    val unRead = MessageUtil.getUnRead()
    if (unRead > 0) {
      tv_message_unread.visibility = View.VISIBLE
      val unreadStr = if (unRead < 100) {
        unRead.toString()
      } else {
        "99+"
      }
      tv_message_unread.text = unreadStr
    } else {
      tv_message_unread.visibility = View.GONE
    }
  }

  /**
   * 初始化 Banner
   */
  private fun initBanner() {
    mBanner = mView?.findViewById(R.id.banner)

    mBanner?.setPageMargin(16)
    mBanner?.setIndicatorGravity(CustomBanner.IndicatorGravity.END, marginHorizontal = 16, marginVertical = 16)
    mBanner?.setPages(object : ViewCreator<BannerBean> {
      override fun createView(context: Context, itemType: Int): View {
        return LayoutInflater.from(mContext!!).inflate(R.layout.item_of_banner, LinearLayout(mContext) as ViewGroup, false)
      }

      override fun updateUi(context: Context, itemView: View, position: Int, bannerBean: BannerBean) {
        val iv_banner: AppCompatImageView = itemView.findViewById(R.id.iv_banner)
        GlideUtil.loadRoundedImage(mContext!!, iv_banner, bannerBean.image, R.mipmap.bmp_banner, 8)
      }
    })?.startTurning(3000)
    mBanner?.setOnPageClickListener_2(object : OnPageClickListener<BannerBean> {
      override fun onPageClick(position: Int, t: BannerBean) {
        if (StringUtil.isNotBlank(t.url) && t.url!!.startsWith("http")) {
          ARouter.getInstance().build("/common/WebActivity")
            .withString("TITLE", t.name ?: "网页内容")
            .withString("URL", t.url ?: "")
            .withTransition(R.anim.left_right_in, R.anim.left_right_out).navigation()
        }
      }
    })
  }
}
