/*
 * Shows example pictures for either pick-up or signing. The choice comes from an integer TYPE
 * extra set by openActivity, and initViewAndData applies the matching images and label once at
 * start.
 */
package com.vellario.common.ui.waybill.widget

import android.content.Context
import android.content.Intent

import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.waybill.viewmodel.impl.CheckExampleVMImpl
import kotlinx.android.synthetic.main.activity_check_example.*

class CheckExampleActivity : BaseActivity<CheckExampleVMImpl>() {

    companion object {
        /**
         * These are the values passed as the TYPE extra.
         */
        const val TYPE_OF_PICK_UP = 1
        const val TYPE_OF_SIGN = 2
        fun openActivity(context: Context, type: Int) {
            val intent = Intent(context, CheckExampleActivity::class.java)
            intent.putExtra("TYPE", type)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_check_example

    override fun initViewModel(): Class<CheckExampleVMImpl> = CheckExampleVMImpl::class.java

    override fun initViewAndData() {
        // A missing extra defaults to 1, which equals TYPE_OF_PICK_UP.
        val type = intent.getIntExtra("TYPE", 1)
        if (type == TYPE_OF_SIGN) {
            iv_picture_order.setImageResource(R.mipmap.icon_sign_order)
            iv_picture_car.setImageResource(R.mipmap.icon_sign_car)
            tv_order.setText(R.string.tag_sign_order)
        } else {
            iv_picture_order.setImageResource(R.mipmap.icon_pick_up_order)
            iv_picture_car.setImageResource(R.mipmap.icon_pick_up_car)
            tv_order.setText(R.string.tag_pick_up_order)
        }
    }
}
