/*
 * Loads a client's waybills page by page through IWaybillModule, filtered by type and pickUpDate,
 * and publishes each page to listValue and each failure to errorValue from BaseViewModel.
 * loadData(true) starts again at page 1, and loadData(false) moves on to the next page. A failed
 * load-more steps pageNo back so that a retry asks for the same page. Every request reads type and
 * pickUpDate when it is sent, so they must be set first. initPickUpDate fills pickUpDateValue with
 * the filter choices.
 */
package com.vellario.client.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.client.ui.waybill.viewmodel.IWaybillListVM
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.DateUtil
import java.util.ArrayList

class WaybillListVMImpl :
    BaseViewModel(), IWaybillListVM {

    private val mModule = getModule(IWaybillModule::class.java)
    val listValue = MutableLiveData<PageBean<WaybillBean>>()
    val pickUpDateValue = MutableLiveData<List<KeyValueBean>>()

    /**
     * Sent as the first argument of listByClient. The setter is renamed on the JVM because its
     * default name would clash with setType(Int) below.
     */
    var type = 0
        @JvmName("assignType") set

    // The screens call it as a setter function too.
    fun setType(type: Int) {
        this.type = type
    }
    /**
     * Page number of the most recent request; it starts at 1.
     */
    private var pageNo = 1

    var pickUpDate = ""
        @JvmName("assignPickUpDate") set

    // The screens call it as a setter function too.
    fun setPickUpDate(pickUpDate: String) {
        this.pickUpDate = pickUpDate
    }

    /**
     * 加载数据
     */
    override fun loadData(isPush: Boolean) {
        // A refresh resets the page to 1, and a load-more pre-increments it, so pageNo 3 becomes
        // 4.
        pageNo = if (isPush) 1 else ++pageNo
        // Captured so that the callback can tell whether a later loadData has moved pageNo since
        // this request was sent.
        val requestedPage = pageNo
        // The page size of 20 must match the noMoreData(20) check below.
        mModule.listByClient(type, pickUpDate, pageNo, 20)
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<WaybillBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<WaybillBean>>) {
                    // A response without a list is reported as an error rather than as an empty
                    // page.
                    if (t.data?.list != null) {
                        listValue.value = PageBean.builder<WaybillBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                    } else {
                        errorValue.value =
                            LoadResBean.builder().isHandle(isPush).message("加载出错了")
                                .build()
                        // Only a failed load-more that is still the latest request steps back. For
                        // example, if page 4 fails, pageNo returns to 3 and the next load-more
                        // asks for 4 again.
                        if (!isPush && pageNo == requestedPage) pageNo = requestedPage - 1
                    }
                }

                override fun onError(status: Int, message: String) {
                    // isHandle is taken from pageNo when the callback runs, so it is true only
                    // when the current page is 1.
                    errorValue.value =
                        LoadResBean.builder().isHandle(pageNo == 1).message(message)
                            .build()
                    if (!isPush && pageNo == requestedPage) pageNo = requestedPage - 1
                }
            })
    }

    override fun initPickUpDate() {
        val dateList = ArrayList<KeyValueBean>()
        // The first entry is a placeholder with an empty keyStr; choosing it puts pickUpDate back
        // to its initial "" value.
        dateList.add(KeyValueBean().apply {
            keyStr = ""
            value = "提货日期"
        })
        val currTime = DateUtil.getCurrTime("yyyy-MM-dd")
        // The range 0..30 is inclusive, so this adds 31 dates from today backwards; with the
        // placeholder, the list holds 32 entries.
        for (i in 0..30) {
            val date = DateUtil.addDay(currTime, "yyyy-MM-dd", -i)
            dateList.add(KeyValueBean().apply {
                keyStr = date
                value = date
            })
        }
        pickUpDateValue.value = dateList
    }
}
