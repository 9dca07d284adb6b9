/*
 * Fetches the client's company record through the user module and turns it into three label/value
 * lists, published on separate LiveData for the screen to observe. loadData starts one
 * asynchronous request. On success with a non-null client, the three builders run in turn, and
 * each fills only its own LiveData. If the client is missing or the request fails, errorValue
 * (inherited from BaseViewModel) is set instead, and the three lists keep whatever they held
 * before. Every row falls back to "--" when its field is blank, so each list has a fixed length
 * and order.
 */
package com.vellario.client.ui.mine.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.ui.mine.viewmodel.ICompanyInfoVM
import com.vellario.common.beans.CompanyBean
import com.vellario.common.beans.CompanyInfoBean
import com.vellario.common.beans.TagValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil

class CompanyInfoVMImpl: BaseViewModel(), ICompanyInfoVM {

    private val mModule = getModule(IUserModule::class.java)

    /**
     * Once loaded, baseInfo holds seven rows, invoiceInfo four and cooperationInfo eight, in the
     * order the builders add them.
     */
    val baseInfo = MutableLiveData<List<TagValueBean>>()
    val invoiceInfo = MutableLiveData<List<TagValueBean>>()
    val cooperationInfo = MutableLiveData<List<TagValueBean>>()

    override fun loadData() {
        mModule.getCompanyInfo().enqueue(object:ModuleCallback<BaseResponse<CompanyBean>>() {
            override fun onSuccess(t: BaseResponse<CompanyBean>) {
                // Both data and its client must be non-null. The !! reads below depend on this
                // check, because t.data is read again each time rather than kept in a local.
                if(t.data?.client != null) {
                    disposeBaseInfo(t.data!!.client!!)
                    disposeInvoiceInfo(t.data!!.client!!)
                    disposeCooperationInfo(t.data!!.client!!)
                }else {
                    // A null client is reported with a fixed message. Server errors below reuse
                    // the same builder shape but carry the server's message.
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    /**
     * Builds the basic-details rows in display order. A fresh TagValueBean is created for every
     * row because the list stores references; reusing one instance would make all rows the same
     * object showing the last label and value.
     */
    private fun disposeBaseInfo(info: CompanyInfoBean) {
        var list = mutableListOf<TagValueBean>()
        var tvBean = TagValueBean()
        tvBean.tag = "名称"
        // StringUtil.isNotBlank decides the fallback. For example, a name of "  " or null is shown
        // as "--", while "Acme" is shown unchanged.
        tvBean.value = if(StringUtil.isNotBlank(info.name)) info.name else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "联系人"
        tvBean.value = if(StringUtil.isNotBlank(info.contact)) info.contact else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "联系电话"
        tvBean.value = if(StringUtil.isNotBlank(info.tel)) info.tel else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "货物类型"
        tvBean.value = if(StringUtil.isNotBlank(info.goodsTypeName)) info.goodsTypeName else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "业务类型"
        tvBean.value = if(StringUtil.isNotBlank(info.clientBusinessTypeName)) info.clientBusinessTypeName else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "归属恒远公司"
        tvBean.value = if(StringUtil.isNotBlank(info.companyName)) info.companyName else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "归属调度员"
        tvBean.value = if(StringUtil.isNotBlank(info.staffName)) info.staffName else "--"
        list.add(tvBean)

        // The list is assigned only after all rows are added, so observers receive one complete
        // list rather than partial updates.
        baseInfo.value = list
    }

    /**
     * Builds the four invoice rows using the same one-bean-per-row and "--" fallback rules as the
     * basic details.
     */
    private fun disposeInvoiceInfo(info: CompanyInfoBean){
        var list = mutableListOf<TagValueBean>()
        var tvBean = TagValueBean()
        tvBean.tag = "开票抬头"
        tvBean.value = if(StringUtil.isNotBlank(info.invoiceTitle)) info.invoiceTitle else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "公司税号"
        tvBean.value = if(StringUtil.isNotBlank(info.dutyParagraph)) info.dutyParagraph else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "开户银行"
        tvBean.value = if(StringUtil.isNotBlank(info.bank)) info.bank else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "银行账号"
        tvBean.value = if(StringUtil.isNotBlank(info.bankAccount)) info.bankAccount else "--"
        list.add(tvBean)

        invoiceInfo.value = list
    }

    /**
     * Builds the eight cooperation rows. Values such as creditAmount and contractDate are shown as
     * the strings received, with no formatting applied here.
     */
    private fun disposeCooperationInfo(info: CompanyInfoBean){
        var list = mutableListOf<TagValueBean>()
        var tvBean = TagValueBean()
        tvBean.tag = "合同编号"
        tvBean.value = if(StringUtil.isNotBlank(info.contractNo)) info.contractNo else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "信用额"
        tvBean.value = if(StringUtil.isNotBlank(info.creditAmount)) info.creditAmount else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "业务区域"
        tvBean.value = if(StringUtil.isNotBlank(info.businessArea)) info.businessArea else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "业务板块"
        tvBean.value = if(StringUtil.isNotBlank(info.businessSector)) info.businessSector else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "业务模式"
        tvBean.value = if(StringUtil.isNotBlank(info.businessMode)) info.businessMode else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "付款方式"
        tvBean.value = if(StringUtil.isNotBlank(info.payType)) info.payType else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "业务员"
        tvBean.value = if(StringUtil.isNotBlank(info.salesman)) info.salesman else "--"
        list.add(tvBean)

        tvBean = TagValueBean()
        tvBean.tag = "合同日期"
        tvBean.value = if(StringUtil.isNotBlank(info.contractDate)) info.contractDate else "--"
        list.add(tvBean)

        cooperationInfo.value = list
    }
}
