/*
 * Asks the user module for version information and posts the outcome to newVersion as a
 * LoadResBean. checkNewVersion queues the request, and its callback sets newVersion on both
 * success and error.
 */
package com.vellario.common.ui.activity.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.VersionBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.common.ui.activity.viewmodel.IAboutUsVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean

class AboutUsVMImpl : BaseViewModel(), IAboutUsVM {


    private val mModule = getModule(IUserModule::class.java)

    /**
     * 最新版本信息
     */
    val newVersion = MutableLiveData<LoadResBean>()
    override fun checkNewVersion(version: Int) {
        mModule.checkVersion(version).enqueue(object : ModuleCallback<BaseResponse<VersionBean>>() {
            override fun onSuccess(t: BaseResponse<VersionBean>) {
                // A non-null url means a newer version exists. For example, if data.url is set,
                // isHandle is true and the message is that url. If data or url is null, isHandle
                // is false and the message is an already-latest notice.
                if (t.data?.url != null) {
                    newVersion.value = LoadResBean.builder().isHandle(true).message(t.data?.url ?: "").build()
                } else {
                    newVersion.value = LoadResBean.builder().isHandle(false).message("已经是最新的版本了").build()
                }
            }

            // Errors also give isHandle false, so observers can only tell them apart from the
            // up-to-date case by the message.
            override fun onError(status: Int, message: String) {
                newVersion.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })


    }


}
