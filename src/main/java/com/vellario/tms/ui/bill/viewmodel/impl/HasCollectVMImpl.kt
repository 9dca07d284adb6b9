/*
 * Loads a paged list from IBillModule.listCollect for the month held in date, and builds the month
 * choices for the filter. Paging follows the bill list's pattern: pageNo restarts at 1 on a
 * refresh, advances on a load-more and steps back when a page fails. date and filterBean go with
 * every request. The caller sets date, and a filter event sets filterBean and also raises
 * refreshFilter.
 */
package com.vellario.tms.ui.bill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.BillCollectBean
import com.vellario.common.beans.BillCollectVOBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillFilterBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IBillModule
import com.vellario.tms.R
import com.vellario.tms.ui.bill.viewmodel.IHasCollectVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.DateUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Calendar

class HasCollectVMImpl : BaseViewModel(), IHasCollectVM {

    private val mModule = getModule(IBillModule::class.java)

    val totalValue = MutableLiveData<BillCollectBean>()

    val listValue = MutableLiveData<PageBean<BillCollectVOBean>>()

    val filterValue = MutableLiveData<MutableList<KeyValueBean>>()

    val refreshFilter = MutableLiveData<Boolean>()

    private var pageNo = 1

    /**
     * Sent unchanged as the first argument of every listCollect request.
     */
    var date: String = ""

    private var filterBean = WaybillFilterBean()

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        when (event.type) {
            R.id.id_bill_filter -> {
                event.obj?.let {
                    // Events with a null obj are ignored; a new filter takes effect on the next
                    // loadData call.
                    filterBean = it as WaybillFilterBean
                    refreshFilter.value = true
                }
            }
            else -> {
                super.onMessageEvent(event)
            }
        }
    }

    override fun loadData(isPush: Boolean) {
        // Example: a load-more from page 2 asks for page 3, and if it fails pageNo rolls back to
        // 2.
        pageNo = if (isPush) 1 else pageNo + 1
        mModule.listCollect(date, pageNo, 20, filterBean).enqueue(object :
            ModuleCallback<BaseResponse<BillCollectBean>>() {
            override fun onSuccess(t: BaseResponse<BillCollectBean>) {
                // Totals come only from refresh responses.
                if (isPush && t.data != null) {
                    totalValue.value = t.data!!
                }
                if (t.data?.list != null) {
                    listValue.value =
                        PageBean.builder<BillCollectVOBean>().isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                } else {
                    // A null list on a load-more rolls pageNo back; on a refresh, pageNo stays 1.
                    if (!isPush) pageNo--
                    errorValue.value =
                        LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                }
            }

            override fun onError(status: Int, message: String) {
                if (!isPush) pageNo--
                errorValue.value =
                    LoadResBean.builder().isHandle(isPush).message(message).build()
            }
        })
    }

    override fun initFilter() {
        // The result has 13 entries: the all entry first, then the current month and the 11 months
        // before it, newest first.
        val filterList = ArrayList<KeyValueBean>()
        // Computed once so that every entry is offset from the same starting month.
        val initalDate = DateUtil.getCurrTime("yyyy-MM")
        //添加全部
        KeyValueBean().also {
            it.keyStr = ""
            it.value = "全部"
            filterList.add(it)
        }
        // 当前月份及之前的 11 个月
        for (i in 0..11) {
            // i=0 gives the current month and i=11 the month eleven back; each entry's key and
            // label are the same yyyy-MM string.
            val month = DateUtil.addInteger(initalDate, "yyyy-MM", Calendar.MONTH, -i)
            KeyValueBean().also {
                it.keyStr = month
                it.value = month
                filterList.add(it)
            }
        }
        filterValue.value = filterList
    }

}
