/*
 * Wallet agreement page built on BaseWebActivity, which receives its view model class, title, the
 * URL to load and the bottom button label from these overrides. Pressing the button opens
 * PayPasswordActivity.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent

import com.vellario.common.ui.activity.BaseWebActivity
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.WalletAgreementVMImpl

/**
 * <pre>
 *     @FileName: WalletAgreementActivity.kt
 *     @Description: 钱包协议页
 * </pre>
 */
class WalletAgreementActivity : BaseWebActivity<WalletAgreementVMImpl>() {

    override fun initViewModel(): Class<WalletAgreementVMImpl> {
        return WalletAgreementVMImpl::class.java
    }

    override fun initTitle(): String {
        return getString(R.string.title_wallet_agreement)
    }

    override fun loadData() {
        refreshUrl("http://www.apkbus.com/forum.php?mod=viewthread&tid=605197")
    }

    /**
     * This screen finishes after launching the password screen, so going back from there does not
     * return to the agreement.
     */
    override fun onBtnClick() {
        PayPasswordActivity.openActivity(this)
        finish()
    }

    override fun getBtnNameRes(): Int {
        return R.string.btn_confirm_and_agree_wallet
    }

    companion object {

        fun openActivity(context: Context) {
            val intent = Intent(context, WalletAgreementActivity::class.java)
            context.startActivity(intent)
        }
    }
}
