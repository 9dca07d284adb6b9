/*
 * Loads the bank names for a picker and binds a bank card through the carrier module. loadBank
 * fills listBank from the wallet module or posts a toast. save sends the five card fields in one
 * request. On success it promotes a pending temporary token before posting the result through
 * errorValue.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.BankNameBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarrierModule
import com.vellario.common.module.IWalletModule
import com.vellario.tms.ui.user.viewmodel.IInputBankVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil

import org.json.JSONObject

class InputBankVMImpl : BaseViewModel(), IInputBankVM {

    private val mWalletModule: IWalletModule = getModule(IWalletModule::class.java)
    private val mModule: ICarrierModule = getModule(ICarrierModule::class.java)

    /**
     * Set only when both data and its list are non-null. An empty list still counts as success and
     * is published as it is.
     */
    val listBank: MutableLiveData<List<BankNameBean>> = MutableLiveData()

    override fun loadBank() {
        mWalletModule.listBankName().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<BankNameBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<BankNameBean>>) {
                if (t.data?.list != null) {
                    listBank.value = t.data!!.list!!
                } else {
                    toastValue.value = "加载银行失败"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }

        })
    }

    /**
     * The arguments go to bindBank in the order they arrive, so callers must keep holder, bank id,
     * bank name, opening bank and card number in that order.
     */
    override fun save(cardHolder: String, bankId: String, bankName: String, openBank: String, cardNo: String) {
        mModule.bindBank(cardHolder, bankId, bankName, openBank, cardNo).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // The token saved at registration under user_temp_token becomes the active token
                // only after the bank binds, once; a logged-in user editing the card keeps his.
                val mToken = SharedUtil.getString("user_temp_token")
                if (!mToken.isNullOrEmpty()) TokenUtil.saveToken(mToken)
                // The key is cleared even when it was already empty, and this happens before the
                // result is posted. Observers that react to the success therefore find the token
                // already in place.
                SharedUtil.writeString("user_temp_token", null)
                errorValue.value = LoadResBean.builder().isHandle(true).message("绑定成功").build()
            }

            override fun onError(status: Int, message: String) {
                // A failure leaves user_temp_token untouched, so a later successful retry can
                // still promote it.
                errorValue.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }
}
