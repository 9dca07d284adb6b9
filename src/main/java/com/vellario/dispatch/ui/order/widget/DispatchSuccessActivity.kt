/*
 * Shows the result of a successful dispatch and offers two ways out. openActivity puts a
 * DispatchSuccessBean into the "DISPATCH_SUCCESS" extra, and initViewAndData reads it back to fill
 * the route, order, carrier, vehicle and driver texts. The detail button routes through ARouter to
 * the waybill detail screen with the UN_RECEIVE status, and both buttons finish this screen.
 */
package com.vellario.dispatch.ui.order.widget

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseActivity
import com.vellario.common.enums.WaybillStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.beans.DispatchSuccessBean
import com.vellario.dispatch.ui.order.viewmodel.impl.DispatchSuccessVMImpl
import kotlinx.android.synthetic.main.activity_dispatch_success.*

class DispatchSuccessActivity : BaseActivity<DispatchSuccessVMImpl>() {
    override fun getLayoutId(): Int {
        return R.layout.activity_dispatch_success
    }

    override fun initViewModel(): Class<DispatchSuccessVMImpl> {
        return DispatchSuccessVMImpl::class.java
    }

    override fun initViewAndData() {
        // Without the extra the texts keep their layout defaults, but both buttons still work.
        val successValue: DispatchSuccessBean? = intent.getSerializableExtra("DISPATCH_SUCCESS") as DispatchSuccessBean?
        if (successValue != null) {
            tv_start_city.text = successValue.sendAddress
            tv_end_city.text = successValue.receiveAddress
            tv_order.text = getString(R.string.text_order_number, successValue.orderNo)
            tv_carrier_name.text = getString(R.string.text_carrier_name, successValue.carrierName)
            tv_car_number.text = getString(R.string.text_car_number, successValue.carNum)
            tv_driver_name.text = getString(R.string.text_driver_name, successValue.driverName)
        }
        btn_go_to_detail.setOnClickListener {
            ARouter.getInstance().build("/common/DetailActivity")
                    .withString("WAYBILL_ID", successValue?.waybillId ?: "")
                    .withInt("WAYBILL_STATUS", WaybillStatus.UN_RECEIVE.key)
                    .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                    .navigation()
            // Finishing after navigating removes this screen, so going back from the detail screen
            // skips it.
            finish()
        }
        btn_continue_dispatch.setOnClickListener {
            finish()
        }
    }

    companion object {
        fun openActivity(context: Context, bean: DispatchSuccessBean) {
            val intent = Intent(context, DispatchSuccessActivity::class.java)
            // The key must match the one read in initViewAndData.
            intent.putExtra("DISPATCH_SUCCESS", bean)
            context.startActivity(intent)
        }
    }
}
