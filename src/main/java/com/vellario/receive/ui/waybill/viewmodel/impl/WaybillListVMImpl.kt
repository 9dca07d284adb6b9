/*
 * Loads waybills page by page, 20 per page, filtered by type and the stored user type, and posts
 * each page to listValue as a PageBean. isPush true restarts from page 1, and false asks for the
 * next page. pageNo is the state that links successive calls and is stepped back when a load-more
 * fails. Logged-out users get an empty page marked as having no more data, and no request is made.
 * Errors go to the inherited errorValue.
 */
package com.vellario.receive.ui.waybill.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.WaybillBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IWaybillModule
import com.vellario.receive.ui.waybill.viewmodel.IWaybillListVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.SharedUtil

import java.util.Collections

import timber.log.Timber

class WaybillListVMImpl : BaseViewModel(), IWaybillListVM {

    var type = 0
    private val mModule = getModule(IWaybillModule::class.java)
    val listValue: MutableLiveData<PageBean<WaybillBean>> = MutableLiveData()

    private var pageNo = 1
    /**
     * Falls back to 4 when nothing is stored, and is read again on each load so a change after
     * creation takes effect.
     */
    private var userType = SharedUtil.getInt("user_type", 4)

    @JvmName("typeAssign")
    fun setType(type: Int) {
        this.type = type
    }

    @JvmName("listValueOf")
    fun getListValue() = listValue

    override fun loadData(isPush: Boolean) {
        // The empty page is flagged noMore so the list stops asking for further pages.
        if (!BaseApplication.isLogin()) {
            listValue.value =
                PageBean.builder<WaybillBean>().isFirstPage(isPush).noMore(true).list(Collections.emptyList())
                    .build()
            return
        }
        userType = SharedUtil.getInt("user_type", 4)
        Timber.tag("testingA").d("1 userType $userType")
        // After pages 1 and 2 have loaded, isPush false asks for page 3, while isPush true goes
        // back to page 1.
        pageNo = if (isPush) 1 else pageNo + 1
        mModule.list(userType, type, false, pageNo, 20)
            .enqueue(object :
                ModuleCallback<BaseResponse<ReturnDataBean<WaybillBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<WaybillBean>>) {
                    if (t.data?.list != null) {
                        listValue.value = PageBean.builder<WaybillBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                    } else {
                        // An empty reply on a refresh is marked handled, and one on a load-more is
                        // not.
                        errorValue.value =
                            LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                        // A failed load of page 3 leaves pageNo at 2, so the next load-more asks
                        // for page 3 again.
                        if (!isPush) pageNo--
                    }
                }

                // Only a failure on page one is marked handled; pageNo steps back after a
                // failed load-more so the same page is asked for again.
                override fun onError(status: Int, message: String) {
                    errorValue.value =
                        LoadResBean.builder().isHandle(pageNo == 1).message(message).build()
                    if (!isPush) pageNo--
                }
            })
    }
}
