/*
 * Lets the user pick one of two payment methods before recharging. payType holds the choice. Each
 * option's icon is set to image level 1 when selected and level 0 when not, and every click
 * updates payType and both icons together so only one shows as chosen. The screen starts with
 * option 1 selected.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.RechargeVMImpl

/**
 * 充值
 */
class RechargeActivity : BaseActivity<RechargeVMImpl>() {

    /**
     * Only 1 or 2 is ever assigned. The initial value 1 matches the starting icon levels set in
     * initView.
     */
    private var payType = 1//1:支付宝支付    2:微信支付

    override fun initViewModel(): Class<RechargeVMImpl> {
        return RechargeVMImpl::class.java
    }


    override fun initViewAndData() {
        initView()
    }

    private fun initView(){
        // The starting levels match payType = 1.
        findViewById<AppCompatImageView>(R.id.iv_alipay).setImageLevel(1)
        findViewById<AppCompatImageView>(R.id.iv_wechat).setImageLevel(0)
        // Each handler sets payType and both icon levels in one step, so the two can never
        // disagree.
        findViewById<ConstraintLayout>(R.id.btn_alipay).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                payType = 1
                findViewById<AppCompatImageView>(R.id.iv_alipay).setImageLevel(1)
                findViewById<AppCompatImageView>(R.id.iv_wechat).setImageLevel(0)
            }

        })

        findViewById<ConstraintLayout>(R.id.btn_wechat).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                payType = 2
                findViewById<AppCompatImageView>(R.id.iv_alipay).setImageLevel(0)
                findViewById<AppCompatImageView>(R.id.iv_wechat).setImageLevel(1)
            }

        })
    }

    /**
     * Every findViewById in initView assumes its id exists in this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_recharge
    }

    companion object{
        fun openActivity(context: Context){
            val intent = Intent(context,RechargeActivity::class.java)
            context.startActivity(intent)
        }
    }
}
