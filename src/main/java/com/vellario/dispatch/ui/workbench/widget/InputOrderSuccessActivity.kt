/*
 * Shows a summary of an order that has just been entered and lets the user go on to its detail or
 * dispatch screen. openActivity puts the OrderResBean into the intent under "ORDER_INFO", and
 * initViewAndData reads it back under the same key to fill the route, order number, client and
 * goods labels. Each button opens the next screen with the order id and then finishes this one.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.content.Context
import android.content.Intent
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.OrderResBean
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.order.widget.DetailActivity
import com.vellario.dispatch.ui.order.widget.DispatchActivity
import com.vellario.dispatch.ui.workbench.viewmodel.impl.InputOrderSuccessVMImpl
import kotlinx.android.synthetic.main.activity_input_order_success.*

class InputOrderSuccessActivity : BaseActivity<InputOrderSuccessVMImpl>() {

    companion object {
        fun openActivity(context: Context, bean: OrderResBean) {
            val intent = Intent(context, InputOrderSuccessActivity::class.java)
            intent.putExtra("ORDER_INFO", bean)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_input_order_success

    override fun initViewModel(): Class<InputOrderSuccessVMImpl>? = InputOrderSuccessVMImpl::class.java

    override fun initViewAndData() {
        // The extra can be missing, in which case the labels keep their layout text and both
        // buttons pass an empty string as the id.
        val orderInfo = intent.getSerializableExtra("ORDER_INFO") as OrderResBean?
        orderInfo?.apply {
            tv_start_city.text = beginCity
            tv_end_city.text = endCity
            tv_order.text = getString(R.string.text_order_number_2, orderNo)
            tv_client_name.text = getString(R.string.text_client_name, clientName)
            tv_goods.text = goods
        }


        btn_go_to_detail.setOnClickListener {
            DetailActivity.openActivity(this@InputOrderSuccessActivity, orderInfo?.id ?: "")
            // Finishing here means pressing back on the next screen skips this summary.
            finish()
        }

        btn_go_to_dispatch.setOnClickListener {
            DispatchActivity.openActivity(this@InputOrderSuccessActivity, orderInfo?.id ?: "")
            finish()
        }
    }

}
