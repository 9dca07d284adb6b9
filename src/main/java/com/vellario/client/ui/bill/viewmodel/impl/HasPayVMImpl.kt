/*
 * Loads the paid bills page by page for the month held in date, and builds the month filter list.
 * loadData moves pageNo, calls the bill module's listHasPay with date, pageNo and a page size of
 * 20, then publishes the summary to totalValue, the page to listValue, or a failure to errorValue.
 * pageNo is kept between calls, so a failed load-more steps it back. initFilter fills filterValue
 * with an all entry and the last twelve months.
 */
package com.vellario.client.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.ui.bill.viewmodel.IHasPayVM
import com.vellario.common.beans.BillCollectBean
import com.vellario.common.beans.BillCollectVOBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IBillModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.utils.DateUtil
import java.util.Calendar

/**
 * 已付款账单 实现类
 */
class HasPayVMImpl : BaseViewModel(), IHasPayVM {

    private val mModule: IBillModule = getModule(IBillModule::class.java)

    /**
     * 列表 汇总视图
     */
    val totalValue: MutableLiveData<BillCollectBean> = MutableLiveData<BillCollectBean>()

    /**
     * 列表 加载更多类
     */
    val listValue: MutableLiveData<PageBean<BillCollectVOBean>> = MutableLiveData<PageBean<BillCollectVOBean>>()

    /**
     * 列表 筛选
     */
    val filterValue: MutableLiveData<List<KeyValueBean>> = MutableLiveData<List<KeyValueBean>>()

    /**
     * 页码
     */
    private var pageNo = 1

    /**
     * 日期
     */
    var date = ""
        /**
         * Gives the property setter another JVM name, because the explicit setDate(String) below
         * would otherwise have the same JVM signature.
         */
        @JvmName("assignDate") set

    // The screens call it as a setter function too.
    fun setDate(date: String) {
        this.date = date
    }

    /**
     * 加载 分页数据
     */
    override fun loadData(isPush: Boolean) {
        // A refresh restarts at page 1, and a load-more asks for the next page before the request,
        // e.g. pageNo 3 becomes 4.
        if (!isPush) {
            pageNo++
        } else {
            pageNo = 1
        }
        mModule.listHasPay(date, pageNo, 20).enqueue(object : ModuleCallback<BaseResponse<BillCollectBean>>() {

            override fun onSuccess(t: BaseResponse<BillCollectBean>) {
                // Only a first-page load replaces the summary, so loading more pages keeps the
                // first page's summary.
                if (isPush && t.data != null) {
                    totalValue.value = t.data!!
                }
                if (t.data?.list != null) {
                    listValue.value = PageBean.builder<BillCollectVOBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                } else {
                    // A response without a list counts as a failure; a failed load-more undoes the
                    // increment, e.g. 4 back to 3, so the next load-more asks for the same page.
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

    /**
     * 初始化 筛选数据
     */
    override fun initFilter() {
        // The first entry has an empty key and the label 全部; then index 0 to 11 steps back from
        // the current month, giving the current month first and the month eleven months earlier
        // last, each with the same yyyy-MM text as key and label.
        val filters: MutableList<KeyValueBean> = ArrayList()
        filters.add(KeyValueBean().apply {
            keyStr = ""
            value = "全部"
        })
        val nowDate = DateUtil.getCurrTime("yyyy-MM")
        // 最近 12 个月
        for (index in 0..11) {
            DateUtil.addInteger(nowDate, "yyyy-MM", Calendar.MONTH, -index).let {
                filters.add(KeyValueBean().apply {
                    keyStr = it
                    value = it
                })
            }
        }
        filterValue.value = filters
    }
}
