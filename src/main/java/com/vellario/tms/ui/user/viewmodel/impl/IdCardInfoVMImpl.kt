/*
 * Fetches an identity-card record from the user module and turns it into a one-page list of label
 * and value pairs for display. getIdCardInfo enqueues the request. A non-null payload goes to
 * disposeInfo, which publishes seven TagValueBean rows through idCardInfo_2. A null payload or an
 * error posts a message through errorValue instead.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.IdCardInfoBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.tms.ui.user.viewmodel.IIdCardInfoVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

class IdCardInfoVMImpl : BaseViewModel(), IIdCardInfoVM {

    private val mModule: IUserModule = getModule(IUserModule::class.java)

    /**
     * Marked as both the first page and having no more, so the whole record arrives as a single
     * page.
     */
    val idCardInfo_2: MutableLiveData<PageBean<TagValueBean>> = MutableLiveData()

    override fun getIdCardInfo() {
        mModule.getIdCardInfo().enqueue(object : ModuleCallback<BaseResponse<IdCardInfoBean>>() {
            override fun onSuccess(t: BaseResponse<IdCardInfoBean>) {
                // A missing payload is not treated as a call failure. It posts the fixed message
                // with isHandle true, which is the same flag onError uses.
                if (t.data != null) {
                    disposeInfo(t.data!!)
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("暂无身份信息").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }

        })
    }

    /**
     * The labels follow the same order as the form in IdCardConfirmVMImpl, but the values come
     * from IdCardInfoBean's idCard and gender fields. Null fields pass through as null values.
     */
    private fun disposeInfo(_info: IdCardInfoBean) {
        val mList: MutableList<TagValueBean> = ArrayList<TagValueBean>()
        var bean: TagValueBean
        bean = TagValueBean()
        bean.tag = "姓名"
        bean.value = _info.name
        mList.add(bean)
        bean = TagValueBean()
        bean.tag = "身份证号"
        bean.value = _info.idCard
        mList.add(bean)
        bean = TagValueBean()
        bean.tag = "性别"
        bean.value = _info.gender
        mList.add(bean)
        bean = TagValueBean()
        bean.tag = "民族"
        bean.value = _info.nation
        mList.add(bean)
        bean = TagValueBean()
        bean.tag = "地址"
        bean.value = _info.address
        mList.add(bean)
        bean = TagValueBean()
        bean.tag = "有效期开始日期"
        bean.value = _info.effectiveDate
        mList.add(bean)
        bean = TagValueBean()
        bean.tag = "有效期结束日期"
        bean.value = _info.expiryDate
        mList.add(bean)
        idCardInfo_2.value = PageBean.builder<TagValueBean>().isFirstPage(true).noMore(true).list(mList).build()
    }
}
