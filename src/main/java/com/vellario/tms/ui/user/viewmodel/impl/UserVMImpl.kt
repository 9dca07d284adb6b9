/*
 * Loads the user-centre profile into userInfo, and listens on the main thread for the bind-myself
 * event, turning it into bindMySelfSuccess. Events of any other type are passed to the base class
 * handler.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.UserInfoBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.IUserVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.RxBusEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 用户数据相关处理逻辑
 * @property mModule IUserModule
 * @property userInfo MutableLiveData<UserInfoBean>
 */
class UserVMImpl : BaseViewModel(), IUserVM {

    private val mModule: IUserModule = getModule<IUserModule>(IUserModule::class.java)
    val userInfo = MutableLiveData<UserInfoBean>()
    /**
     * Holds the event's boolean payload, or false when the event carries none.
     */
    val bindMySelfSuccess = MutableLiveData<Boolean>()

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_bind_myself_success -> {
                val isSuccess = if (event.obj != null) {
                    // An event of this type with a non-null payload must carry a Boolean; any
                    // other type makes this cast throw.
                    event.obj as Boolean
                } else {
                    false
                }
                bindMySelfSuccess.value = isSuccess
            }
            else -> super.onMessageEvent(event)
        }
    }

    override fun loadData() {
        mModule.userCenter().enqueue(object : ModuleCallback<BaseResponse<UserInfoBean>>() {
            override fun onSuccess(t: BaseResponse<UserInfoBean>) {
                // A successful response without data is reported like a request error through
                // errorValue, with isHandle true in both cases, so observers cannot tell the two
                // apart by that flag.
                if (t.data != null) {
                    userInfo.value = t.data!!
                } else {
                    errorValue.value = LoadResBean.builder()
                            .isHandle(true)
                            .message("加载出错了")
                            .build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder()
                        .isHandle(true)
                        .message(message)
                        .build()
            }
        })
    }

}
