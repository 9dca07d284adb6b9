/*
 * Loads the reconciled bills page by page from the bill module's listHasReconciliation, 20 per
 * page, with no date filter. Each loadData moves pageNo, and the callback publishes the summary to
 * totalValue on a first-page load, the rows to listValue, or a failure to errorValue with isHandle
 * set to whether the load was a refresh.
 */
package com.vellario.client.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.ui.bill.viewmodel.IHasReconciliationVM
import com.vellario.common.beans.BillBean
import com.vellario.common.beans.BillListBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IBillModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean

/**
 * 已对账账单 实现类
 */
class HasReconciliationVMImpl : BaseViewModel(), IHasReconciliationVM {

    private val mModule: IBillModule = getModule(IBillModule::class.java)

    /**
     * 列表 汇总视图
     */
    val totalValue: MutableLiveData<BillListBean> = MutableLiveData<BillListBean>()

    /**
     * 列表 加载更多类
     */
    val listValue: MutableLiveData<PageBean<BillBean>> = MutableLiveData<PageBean<BillBean>>()

    /**
     * 页码
     */
    private var pageNo = 1

    /**
     * 加载 分页数据
     */
    override fun loadData(isPush: Boolean) {
        // A refresh resets pageNo to 1; a load-more advances it before the request, e.g. 2 becomes
        // 3.
        if (!isPush) {
            pageNo++
        } else {
            pageNo = 1
        }
        mModule.listHasReconciliation(pageNo, 20).enqueue(object : ModuleCallback<BaseResponse<BillListBean>>() {

            override fun onSuccess(t: BaseResponse<BillListBean>) {
                // Only the first page updates the summary.
                if (isPush && t.data != null) {
                    totalValue.value = t.data!!
                }
                if (t.data?.list != null) {
                    listValue.value = PageBean.builder<BillBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                } else {
                    // A response without a list counts as a failure; a failed load-more steps
                    // pageNo back so the same page is requested next time.
                    if (!isPush) pageNo--
                    errorValue.value = LoadResBean.builder()
                            .isHandle(isPush)
                            .message("加载出错了")
                            .build()
                }
            }

            override fun onError(status: Int, message: String) {
                if (!isPush) pageNo--
                errorValue.value = LoadResBean.builder()
                        .isHandle(isPush)
                        .message(message)
                        .build()
            }
        })
    }
}
