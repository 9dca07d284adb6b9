/*
 * Shows the detail screen for one dispatch order. The activity hands the id from its launch intent
 * to the view model, asks it to load, and then draws whatever the view model publishes through
 * observed live data. Loading and error state switch layout_detail between loading, content and
 * error views, and its retry listener loads again. Order info fills the address block and shows or
 * hides the carrier section, while base and carrier tag lists feed two TagRightAdapter lists. The
 * latest order info is kept so the carrier row's arrow can open a waybill detail screen.
 */
package com.vellario.dispatch.ui.order.widget

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.adapters.TagRightAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.OrderInfoBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.enums.OrderStatus
import com.vellario.common.enums.WaybillStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.order.viewmodel.impl.DetailVMImpl
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_dispatch_order_detail.*

class DetailActivity : BaseActivity<DetailVMImpl>() {

    private var mBaseAdapter: TagRightAdapter? = null

    private var mCarrierAdapter: TagRightAdapter? = null

    private var orderInfo: OrderInfoBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dispatch_order_detail
    }

    override fun initViewModel(): Class<DetailVMImpl> {
        return DetailVMImpl::class.java
    }

    override fun initViewAndData() {
        // A missing "ID" extra becomes an empty id rather than null, and orderId is set before
        // loadData runs so the request uses it.
        getMViewModel()?.orderId = intent.getStringExtra("ID") ?: ""
        initView()
        loadData()
    }

    private fun loadData() {
        layout_detail.showLoading()
        getMViewModel()?.loadData()
    }

    override fun bindData() {
        super.bindData()
        // True shows the loading view and false reveals the content.
        getMViewModel()?.showLoading?.observe(this, Observer {
            if (it) {
                layout_detail.showLoading()
            } else {
                layout_detail.showContent()
            }
        })
        // Errors not flagged as handled only reveal the content, while handled ones go through
        // loadErr to the error view.
        getMViewModel()?.getErrorValue()?.observe(this, Observer {
            if (it.isHandle()) {
                loadErr(it.getMessage())
            } else {
                layout_detail.showContent()
            }
        })
        getMViewModel()?.orderInfo?.observe(this, Observer {
            // Kept for the carrier click handler, which reads the waybill id and status from it.
            orderInfo = it
            // Null items are passed on as an empty list, so refreshData always receives a list.
            layout_address.refreshData(
                it.sendAllAddress,
                it.sendClientAddressName,
                it.sendName, it.sendTel,
                it.items ?: mutableListOf()
            )
            // Carrier info only applies once the order has been dispatched and not cancelled
            if (it.status == OrderStatus.UN_DISPATCH.key
                || it.status == OrderStatus.CANCEL.key
            ) {
                layout_carrier.visibility = View.GONE
            } else {
                layout_carrier.visibility = View.VISIBLE
            }
        })
        getMViewModel()?.baseInfo?.observe(this, Observer {
            // The safe call means an update that arrives while the adapter is still null is
            // dropped, not queued.
            mBaseAdapter?.replaceList(it)
        })
        getMViewModel()?.carrierInfo?.observe(this, Observer {
            mCarrierAdapter?.replaceList(it)
        })
    }

    private fun initView() {
        mBaseAdapter = TagRightAdapter(this)
        list_base_info.layoutManager = LinearLayoutManager(this)
        list_base_info.adapter = mBaseAdapter

        mCarrierAdapter = TagRightAdapter(this)
        list_carrier_info.layoutManager = LinearLayoutManager(this)
        list_carrier_info.adapter = mCarrierAdapter
        // Only a click on the iv_right view does anything; clicks on other views in the row fall
        // through the when.
        mCarrierAdapter?.setOnHolderClick(object :
            CommonRecyclerAdapter.OnHolderClickListener<TagValueBean> {
            override fun onHolderClick(view: View, t: TagValueBean, position: Int) {
                when (view.id) {
                    R.id.iv_right -> {
                        // If no order info has arrived yet, the route gets an empty waybill id and
                        // the key of WaybillStatus.UN_RECEIVE as its status.
                        ARouter.getInstance().build("/common/DetailActivity")
                            .withString("WAYBILL_ID", orderInfo?.orderWaybillId ?: "")
                            .withInt(
                                "WAYBILL_STATUS",
                                orderInfo?.orderWaybillStatus ?: WaybillStatus.UN_RECEIVE.key
                            )
                            .withTransition(
                                R.anim.left_right_in,
                                R.anim.left_right_out
                            )
                            .navigation()
                    }
                }
            }
        })
        layout_detail.setRetryListener {
            loadData()
        }
    }

    private fun loadErr(message: String) {
        // Nothing happens when isRunning() is false. Otherwise the message is compared with one
        // fixed string: a match shows the no-network image, and any other message shows the
        // no-data image.
        if (isRunning()) {
            if (StringUtil.isEquals(message, "\u7f51\u7edc\u8bf7\u6c42\u5931\u8d25")) {
                layout_detail.setErrorImage(R.mipmap.icon_no_net)
            } else {
                layout_detail.setErrorImage(R.mipmap.icon_no_data)
            }
            layout_detail.setErrorText(message)
            layout_detail.showError()
        }
    }

    companion object {
        /**
         * Puts the id under the "ID" extra, which initViewAndData reads back when the screen
         * starts.
         */
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, DetailActivity::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }
}
