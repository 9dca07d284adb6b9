/*
 * Tracks registration progress by turning EventBus events into step numbers 0 to 3 on
 * registerStep. It keeps the card holder name from the bank card step and passes confirmed ID card
 * data out through uploadIdCard. Any other event type goes to the base class handler.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.SubmitIdCardBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.IRegisterVM
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterVMImpl : BaseViewModel(), IRegisterVM {

    var cardHolder: String? = null
    val registerStep = MutableLiveData<Int>()

    val uploadIdCard = MutableLiveData<SubmitIdCardBean>()

    /**
     * MAIN thread mode delivers events on the main thread, so LiveData values can be set directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_register_input_phone -> { // 输入信息成功
                registerStep.value = 0
            }
            R.id.id_register_upload_id_card -> { // 上传身份证信息成功
                registerStep.value = 1
            }
            R.id.id_register_input_bank -> { // 上传银行卡信息成功
                // A null obj leaves cardHolder as an empty string; otherwise it holds obj's
                // toString.
                cardHolder = if (event.obj != null) event.obj.toString() else ""
                registerStep.value = 2
            }
            R.id.id_register_book_path -> {
                registerStep.value = 3
            }
            R.id.id_register_confirm_id_card -> { // 确认信息成功
                // The nullable cast lets a null obj through, which then posts null to
                // uploadIdCard.
                val data = event.obj as SubmitIdCardBean?
                uploadIdCard.value = data
            }
            else -> super.onMessageEvent(event)
        }
    }
}
