/*
 * Loads dispatch orders one page at a time, filtered by orderStatus and wayBillStatus, and
 * publishes each page to listValue and each failure to errorValue. It also cancels orders and
 * reports the outcome through cancelRes, and builds the filter options for a status tab into
 * filterValue. Both filter fields are read when the request is made, so they must be set before
 * loadData is called. pageNo is kept between calls: a refresh resets it and a load-more advances
 * it.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.OrderBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.enums.OrderStatus
import com.vellario.common.module.IOrderModule
import com.vellario.dispatch.ui.order.viewmodel.IOrderListVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

class OrderListVMImpl : BaseViewModel(), IOrderListVM {
    private val mModule = getModule(IOrderModule::class.java)
    val filterValue = MutableLiveData<List<KeyValueBean>>()
    val listValue = MutableLiveData<PageBean<OrderBean>>()
    val cancelRes = MutableLiveData<LoadResBean>()
    var orderStatus: Int = OrderStatus.UN_DISPATCH.key
    // -1 means all waybill states
    var wayBillStatus: Int = -1
    /**
     * The last page requested. Only loadData and its callbacks change it, and a failed load-more
     * rolls it back.
     */
    private var pageNo: Int = 1

    override fun loadData(isPush: Boolean) {
        if (!BaseApplication.isLogin()) {
            // Without a login no request is sent. An empty page marked as having no more data is
            // published instead, so the list stops paging, and pageNo is left unchanged.
            listValue.value = PageBean.builder<OrderBean>().isFirstPage(isPush).noMore(true)
                .list(emptyList()).build()
            return
        }
        // If pages 1 and 2 have loaded, a load-more requests page 3, while a refresh goes back to
        // page 1.
        pageNo = if (isPush) 1 else pageNo + 1
        // The page size of 20 is also passed to noMoreData, so the two values must stay equal.
        mModule.listDispatch(orderStatus, wayBillStatus, pageNo, 20)
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<OrderBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<OrderBean>>) {
                    if (t.data?.list != null) {
                        listValue.value = PageBean.builder<OrderBean>().isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20)).list(t.data!!.list!!)
                            .build()
                    } else {
                        // A response with no list counts as a failure. The decrement undoes the
                        // advance so the same page is requested again, and isHandle carries isPush
                        // so the observer can tell a failed refresh from a failed load-more.
                        if (!isPush) pageNo--
                        errorValue.value =
                            LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                    }
                }

                override fun onError(status: Int, message: String) {
                    // The same rollback applies to a network or server error.
                    if (!isPush) pageNo--
                    errorValue.value =
                        LoadResBean.builder().isHandle(isPush).message(message).build()
                }

            })
    }

    /**
     * Both success and failure go to cancelRes, and isHandle is true only on success.
     */
    override fun cancelOrder(orderId: String) {
        mModule.cancel(orderId).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                cancelRes.value = LoadResBean.builder().isHandle(true).message("取消订单成功").build()
            }

            override fun onError(status: Int, message: String) {
                cancelRes.value =
                    LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

    /**
     * For HAS_DISPATCH this publishes key -1, which matches the default of wayBillStatus, followed
     * by waybill keys 0 to 4. For OTHER it publishes the finish and cancel status keys. Any other
     * status publishes nothing, so filterValue keeps its earlier value.
     */
    override fun initFilter(status: Int) {
        val filters = arrayListOf<KeyValueBean>()
        val filter = KeyValueBean()
        when (status) {
            OrderStatus.HAS_DISPATCH.key -> {
                filter.key = -1
                filter.value = "全部"
                filters.add(filter)
                var waybillFilter = KeyValueBean()
                waybillFilter.key = 0
                waybillFilter.value = "运单待接单"
                filters.add(waybillFilter)
                waybillFilter = KeyValueBean()
                waybillFilter.key = 1
                waybillFilter.value = "运单已接单"
                filters.add(waybillFilter)
                waybillFilter = KeyValueBean()
                waybillFilter.key = 2
                waybillFilter.value = "运单到达提货点"
                filters.add(waybillFilter)
                waybillFilter = KeyValueBean()
                waybillFilter.key = 3
                waybillFilter.value = "运单已提货出发"
                filters.add(waybillFilter)
                waybillFilter = KeyValueBean()
                waybillFilter.key = 4
                waybillFilter.value = "运单到达收货点"
                filters.add(waybillFilter)
                filterValue.value = filters
            }
            OrderStatus.OTHER.key -> {
                // The shared first entry is reused here for the finish option.
                filter.key = OrderStatus.FINISH.key
                filter.value = "已完成"
                filters.add(filter)
                val cancelFilter = KeyValueBean()
                cancelFilter.key = OrderStatus.CANCEL.key
                cancelFilter.value = "已取消"
                filters.add(cancelFilter)
                filterValue.value = filters
            }
        }
    }

}
