/*
 * Loads vehicle type options and a keyword-filtered vehicle list, 20 per page. loadData tracks the
 * page in pageNo, starting over at 1 on a refresh and stepping forward on a load-more. Each page
 * goes to listValue, marked as the first page or not.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.CarBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICarModule
import com.vellario.common.module.ICommonModule
import com.vellario.dispatch.ui.workbench.viewmodel.ICarVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class CarVMImpl : BaseViewModel(),
    ICarVM {
    private val mModule = getModule(ICarModule::class.java)
    private val mCommonModule = getModule(ICommonModule::class.java)

    val listValue = MutableLiveData<PageBean<CarBean>>()
    val listCarType = MutableLiveData<List<KeyValueBean>>()

    var keyword: String = ""
    private var pageNo = 1;

    /**
     * On failure listCarType is left untouched and only a toast is shown. A success with no list
     * publishes an empty list.
     */
    override fun loadCarType() {
        mCommonModule.loadCarType()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                    listCarType.value = t.data?.list ?: arrayListOf()
                }

                override fun onError(status: Int, message: String) {
                    toastValue.value = "获取车辆类型失败"
                }
            })
    }

    override fun loadData(isPush: Boolean) {
        // Example: after pages 1 and 2 have loaded, a load-more sets pageNo to 3 before the
        // request goes out, and a refresh resets it to 1.
        pageNo = if (isPush) {
            1
        } else {
            pageNo + 1
        }
        mModule.listDispatch(
            keyword, pageNo, 20
        ).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<CarBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<CarBean>>) {
                if (t.data?.list == null) {
                    // This undoes the increment so the next load-more asks for the same page
                    // again. For example, a failed request for page 3 leaves pageNo at 2.
                    if (!isPush) pageNo--
                    errorValue.value = LoadResBean.builder()
                        .isHandle(isPush)
                        .message("加载出错了")
                        .build()
                    return
                }
                // noMoreData gets the same page size of 20 that was requested. Both non-null
                // assertions hold because the list was checked above.
                listValue.value = PageBean.builder<CarBean>()
                    .isFirstPage(isPush)
                    .noMore(t.data?.noMoreData(20)!!)
                    .list(t.data?.list!!)
                    .build();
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
