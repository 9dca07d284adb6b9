/*
 * Fetches the driver's license from the driver module and turns it into a fixed, ordered list of
 * label/value rows for display. The rows are published through driverLicenseInfo as one complete
 * page. The driver ID and validity dates are also kept in plain fields so other screen code can
 * read them after the load. A missing payload or a request error is reported through errorValue
 * instead of the list.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.DriverLicenseInfoBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IDriverModule
import com.vellario.tms.ui.user.viewmodel.IDriverInfoVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

class DriverInfoVMImpl:BaseViewModel(),IDriverInfoVM{
    private val mModule=getModule(IDriverModule::class.java)

    /**
     * Wrapped in a PageBean so that a paging list view can render the rows directly.
     */
    val driverLicenseInfo=MutableLiveData<PageBean<TagValueBean>>()
    /**
     * Stays an empty string until a load succeeds, and is reset to an empty string if the response
     * has no driver ID.
     */
    var driverId=""
    //有效期开始日期
    var validityBeginDate=""
    //有效期结束日期
    var validityEndDate=""
    /**
    获取驾驶信息
     */
    override fun getDriverInfo() {
        mModule.getDriverLicenseInfo().enqueue(object :ModuleCallback<BaseResponse<DriverLicenseInfoBean>>(){
            override fun onSuccess(t: BaseResponse<DriverLicenseInfoBean>) {
                // The method reference passes non-null data straight to disposeInfo. Null data
                // skips it and shows a "no license information" message.
                t.data?.let(this@DriverInfoVMImpl::disposeInfo)?:kotlin.run {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("暂无驾驶证信息").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }

        })
    }

    /**
     * Stores the ID and validity dates with an empty-string fallback, so those fields are never
     * null after a load. It then builds nine rows in a fixed order: name, ID number, gender,
     * address, birth date, permitted vehicle class, first issue date, validity start and validity
     * end. Row values are copied as received and are not defaulted.
     */
    private fun disposeInfo(info: DriverLicenseInfoBean) {
        driverId=info.driverId?:""
        validityBeginDate=info.driverValiBeginDate?:""
        validityEndDate=info.driverValiEndDate?:""

        val list=ArrayList<TagValueBean>()
        list.add(TagValueBean().apply {
            this.tag="姓名"
            this.value=info.name
        })

        list.add(TagValueBean().apply {
            this.tag="身份证号"
            this.value=info.idCard
        })

        list.add(TagValueBean().apply {
            this.tag="性别"
            this.value=info.gender
        })

        list.add(TagValueBean().apply {
            this.tag="住址"
            this.value=info.address
        })

        list.add(TagValueBean().apply {
            this.tag="出生日期"
            this.value=info.birthDate
        })

        list.add(TagValueBean().apply {
            this.tag="准驾车型"
            this.value=info.driverClass
        })

        list.add(TagValueBean().apply {
            this.tag="初次领证日期"
            this.value=info.driverIssueDate
        })

        list.add(TagValueBean().apply {
            this.tag="有效期限开始日期"
            this.value=info.driverValiBeginDate
        })

        list.add(TagValueBean().apply {
            this.tag="有效期限结束日期"
            this.value=info.driverValiEndDate
        })
        // Marked as the first page with no more pages, so a list view shows all nine rows and
        // never asks to load more.
        driverLicenseInfo.value=PageBean.builder<TagValueBean>().isFirstPage(true).noMore(true).list(list).build()
    }
}
