/*
 * Launcher view model that starts asynchronous module requests and reports their outcomes. Version
 * checks and user-info loads post a LoadResBean to their own LiveData, which the screen observes.
 * The service-phone fetch posts nothing and instead writes the shared AppConstants.CONTACT_TEL.
 * The three requests are independent, so they can be called in any order.
 */
package com.vellario.tms.ui.main.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ServiceTelBean
import com.vellario.common.beans.UserBean
import com.vellario.common.beans.VersionBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.constants.AppConstants
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.IUserModule
import com.vellario.tms.ui.main.viewmodel.ILauncherVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil

import timber.log.Timber

class LauncherVMImpl : BaseViewModel(), ILauncherVM {

    /**
     * User module shared by the version check and the user-info load; the service-phone fetch
     * looks up the common module on each call instead.
     */
    private val mModule: IUserModule = getModule(IUserModule::class.java)

    /**
     * isHandle true means a new version exists and message holds its URL; false carries either the
     * no-new-version text or the error message.
     */
    val newVersion = MutableLiveData<LoadResBean?>()

    val loadUserRes = MutableLiveData<LoadResBean?>()

    /**
     * 获取版本号
     */
    override fun checkNewVersion(version: Int) {
        mModule.checkVersion(version).enqueue(object : ModuleCallback<BaseResponse<VersionBean>>() {
            override fun onSuccess(t: BaseResponse<VersionBean>) {
                // Any non-null url, even an empty one, counts as a new version.
                if (t.data?.url != null) {
                    newVersion.value = LoadResBean.builder().isHandle(true).message(t.data?.url ?: "").build()
                } else {
                    newVersion.value = LoadResBean.builder().isHandle(false).message("未发现新版本").build()
                }
            }

            override fun onError(status: Int, message: String) {
                newVersion.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

    override fun loadUserInfo() {
        mModule.getUserInfo().enqueue(object : ModuleCallback<BaseResponse<UserBean>>() {
            override fun onSuccess(t: BaseResponse<UserBean>) {
                // Success is posted even when data is null; in that case nothing is written to
                // SharedUtil.
                loadUserRes.value = LoadResBean.builder()
                        .isHandle(true)
                        .message("加载成功")
                        .build()
                t.data?.let {
                    // A null abbr or id is stored as an empty string, so it overwrites whatever
                    // was saved before.
                    SharedUtil.writeBoolean("user_password", it.hasPassword)
                    SharedUtil.writeString("user_abbr_name", it.abbr ?: "")
                    SharedUtil.writeString("KEY_USER_ID_LOCAL", it.id ?: "")
                }
            }

            override fun onError(status: Int, message: String) {
                loadUserRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

    override fun getServiceTel() {
        getModule(ICommonModule::class.java).getServiceTel().enqueue(object : ModuleCallback<BaseResponse<ServiceTelBean>>() {
            override fun onSuccess(t: BaseResponse<ServiceTelBean>) {
                Timber.e("获取平台客服电话：${t.data?.serviceTel}")
                // A non-blank phone from the server always replaces CONTACT_TEL; otherwise the
                // fallback is written only when CONTACT_TEL is blank, so an earlier value is kept.
                if (StringUtil.isNotBlank(t.data?.serviceTel)) {
                    AppConstants.CONTACT_TEL = t.data?.serviceTel ?: "000-0000000"
                } else if (StringUtil.isBlank(AppConstants.CONTACT_TEL)) {
                    AppConstants.CONTACT_TEL = "000-0000000"
                }
            }

            override fun onError(status: Int, message: String) {
                Timber.e("获取平台电话：$message")
                // On failure the same rule applies: an existing phone survives, and only a blank
                // one gets the fallback.
                if (StringUtil.isBlank(AppConstants.CONTACT_TEL)) {
                    AppConstants.CONTACT_TEL = "000-0000000"
                }
            }
        })
    }
}
