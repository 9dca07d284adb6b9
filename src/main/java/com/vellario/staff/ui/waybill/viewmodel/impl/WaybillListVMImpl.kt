/*
 * Loads waybills of one type and pick-up date in pages of 20 and publishes each page on listValue
 * and failures on errorValue. It also builds the pick-up date choices. Callers set type and
 * pickUpDate first, then call loadData(true) to refresh or loadData(false) for the next page.
 * pageNo moves forward before each request and moves back when a load-more fails, so the same page
 * is asked for again next time.
 */
package com.vellario.staff.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.WaybillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.staff.ui.waybill.viewmodel.IWaybillListVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.DateUtil

import java.util.Collections

class WaybillListVMImpl : BaseViewModel(), IWaybillListVM {
    private var pageNo = 1
    var type = 0
    val listValue: MutableLiveData<PageBean<WaybillBean>> = MutableLiveData()
    private val mModule: IWaybillModule = getModule(IWaybillModule::class.java)
    val pickUpDateValue = MutableLiveData<List<KeyValueBean>>()
    var pickUpDate = ""

    /**
     * Renamed so it does not clash on the JVM with the setter generated for type; setPickUpDate
     * below is renamed the same way.
     */
    @JvmName("typeAssign")
    fun setType(type: Int) {
        this.type = type
    }

    @JvmName("pickUpDateAssign")
    fun setPickUpDate(date: String) {
        pickUpDate = date
    }
    override fun loadData(isPush: Boolean) {
        // A logged-out user gets an empty page marked noMore, and no request is sent.
        if (!BaseApplication.isLogin()) {
            listValue.value = PageBean.builder<WaybillBean>()
                .isFirstPage(isPush)
                .noMore(true)
                .list(Collections.emptyList())
                .build()
            return
        }
        // A refresh resets to 1. After page 2 has loaded, a load-more asks for page 3.
        pageNo = if (isPush) 1 else pageNo + 1
        // Keeps the page this call asked for. A late failure then rolls back only if no newer
        // request has moved pageNo, for example from 3 back to 2.
        val requestPage = pageNo
        mModule.listByClient(type, pickUpDate, pageNo, 20)
            .enqueue(object :
                ModuleCallback<BaseResponse<ReturnDataBean<WaybillBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<WaybillBean>>) {
                    // A response without a list is handled like a failure.
                    if (t.data?.list != null) {
                        listValue.value = PageBean.builder<WaybillBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                    } else {
                        if (!isPush && pageNo == requestPage) pageNo = requestPage - 1
                        errorValue.setValue(
                            LoadResBean.builder().isHandle(isPush)
                                .message("加载出错了")
                                .build()
                        )
                    }
                }

                override fun onError(status: Int, message: String) {
                    // isHandle uses pageNo before the rollback below, so it is true only when the
                    // failed request was for page 1.
                    errorValue.setValue(
                        LoadResBean.builder()
                            .isHandle(pageNo == 1)
                            .message(message)
                            .build()
                    )
                    if (!isPush && pageNo == requestPage) pageNo = requestPage - 1
                }

            })
    }

    /**
     * Builds a heading entry labelled 提货日期, then one entry per date, with the key and label both
     * set to the date.
     */
    override fun initPickUpDate() {
        val list = mutableListOf<KeyValueBean>()
        var bean = KeyValueBean()
        bean.keyStr = ""
        bean.value = "提货日期"
        list.add(bean)
        val currTime = DateUtil.getCurrTime("yyyy-MM-dd")
        // The range 0..30 is inclusive: today down to thirty days ago gives 31 dates, 32 entries
        // in all.
        for (i in 0..30) {
            val date: String = DateUtil.addDay(currTime, "yyyy-MM-dd", -i)
            bean = KeyValueBean()
            bean.keyStr = date
            bean.value = date
            list.add(bean)
        }
        pickUpDateValue.value = list
    }

}
