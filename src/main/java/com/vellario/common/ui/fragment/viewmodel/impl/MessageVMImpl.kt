/*
 * Loads a paged message list from the user module, twenty items per request, and publishes each
 * result through LiveData. The page counter moves before each request and is rolled back when a
 * load-more request fails, so the next call asks for the same page again. Observers read listValue
 * for pages and errorValue for failures.
 */
package com.vellario.common.ui.fragment.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.MessageBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.common.ui.fragment.viewmodel.IMessageVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

class MessageVMImpl :BaseViewModel(),IMessageVM{
    private val mModule: IUserModule =getModule(IUserModule::class.java)
    val listValue = MutableLiveData<PageBean<MessageBean>>()
    var pageNo=1
    override fun loadData(isRefresh: Boolean) {
        // A refresh resets the counter to 1; otherwise it increments first, so page 3 becomes 4
        // before the request is sent.
        pageNo=if(isRefresh){
            1
        }else{
            ++pageNo
        }
        mModule.listMessage(pageNo, 20)
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<MessageBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<MessageBean>>) {
                    if (t.data?.list!=null) {
                        listValue.value = PageBean.builder<MessageBean>()
                            .isFirstPage(isRefresh)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                    } else {
                        // This undoes the increment so a failed load-more retries the same page; a
                        // refresh simply stays at 1.
                        if (!isRefresh) pageNo--
                        errorValue.value = LoadResBean.builder().isHandle(isRefresh).message("加载出错了").build()
                    }
                }
                override fun onError(status: Int, message: String) {
                    if (!isRefresh) pageNo--
                    errorValue.value = LoadResBean.builder().isHandle(isRefresh).message(message).build()

                }
            })
    }

}
