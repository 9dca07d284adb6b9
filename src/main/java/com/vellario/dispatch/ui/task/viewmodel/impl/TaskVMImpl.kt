/*
 * Backs a task list screen by loading pages of tasks filtered by clientId, building a client
 * picker list, and running cancel, finish or delete on one task. Every request goes through
 * ITaskModule with a callback that writes its outcome to LiveData for the view to observe. Paging
 * state is held in pageNo, which moves only when a page arrives with a non-null list. List
 * failures go to errorValue, client-list failures to toastValue, and task operations to
 * operateRes, where isHandle is true on success.
 */
package com.vellario.dispatch.ui.task.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.ClientBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ITaskModule
import com.vellario.dispatch.ui.task.viewmodel.ITaskVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean

import java.util.Collections

import org.json.JSONObject

class TaskVMImpl : BaseViewModel(), ITaskVM {

    private val mModule = getModule(ITaskModule::class.java)
    val listValue = MutableLiveData<PageBean<TaskBean>>()
    val listClient = MutableLiveData<List<KeyValueBean>>()

    val operateRes = MutableLiveData<LoadResBean>()

    /**
     * Sent unchanged with every list request; changing it does not reload anything, so a caller
     * must follow it with loadData(true).
     */
    var clientId = ""

    /**
     * Number of the last page that loaded successfully; a load-more asks for the page after it.
     */
    private var pageNo = 1
    /**
     * When logged out, publishes an empty first page flagged as having no more data, and makes no
     * request.
     */
    override fun loadData(isPush: Boolean) {
        if (!BaseApplication.isLogin()) {
            listValue.value = PageBean.builder<TaskBean>().isFirstPage(isPush).noMore(true).list(Collections.emptyList()).build()
            return
        }

        // For example, after pages 1 and 2 have loaded, loadData(false) requests page 3 and
        // loadData(true) requests page 1 again.
        val page = if (isPush) {
            1
        } else {
            pageNo + 1
        }

        mModule.list(clientId, page, 20).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<TaskBean>>>() {

            override fun onSuccess(t: BaseResponse<ReturnDataBean<TaskBean>>) {
                if (t.data?.list != null) {
                    // pageNo is updated only here, so a failed load-more leaves it unchanged and
                    // the next attempt asks for the same page.
                    pageNo = page
                    // noMoreData is given 20, the same page size used in the request.
                    listValue.value = PageBean.builder<TaskBean>().isFirstPage(isPush).noMore(t.data!!.noMoreData(20)).list(t.data!!.list!!).build()
                } else {
                    // isHandle carries isPush, so failures during a refresh and during a load-more
                    // reach the view flagged differently.
                    errorValue.value = LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                }

            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(isPush).message(message).build()
            }
        })
    }

    /**
     * When logged out, still publishes a client list, holding only the leading entry added by
     * disposeClient.
     */
    override fun loadClient() {
        if (!BaseApplication.isLogin()) {
            disposeClient(Collections.emptyList())
            return
        }

        mModule.listClient().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<ClientBean>>>() {

            override fun onSuccess(t: BaseResponse<ReturnDataBean<ClientBean>>) {
                if (t.data?.list != null) {
                    disposeClient(t.data!!.list!!)
                } else {
                    toastValue.value = "加载客户列表失败"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }
        })
    }

    /**
     * The result always starts with the fixed entry, followed by one entry per client in input
     * order; for example, two clients give three entries, and null gives one.
     */
    private fun disposeClient(clients: List<ClientBean>?) {
        val dataList = mutableListOf<KeyValueBean>()

        dataList.add(KeyValueBean().apply {
            keyStr = ""
            value = "全部"
        })

        clients?.forEach {
            dataList.add(KeyValueBean().apply {
                keyStr = it.id
                value = it.abbr
            })
        }

        listClient.value = dataList
    }

    /**
     * cancelTask, finishTask and deleteTask all share operateRes, so apart from the message text
     * the observer cannot tell which operation produced a result.
     */
    override fun cancelTask(id: String) {
        mModule.cancel(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {

            override fun onSuccess(t: BaseResponse<JSONObject>) {
                operateRes.value = LoadResBean.builder().isHandle(true).message("取消任务成功").build()
            }

            override fun onError(status: Int, message: String) {
                operateRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

    override fun finishTask(id: String) {
        mModule.finish(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {

            override fun onSuccess(t: BaseResponse<JSONObject>) {
                operateRes.value = LoadResBean.builder().isHandle(true).message("任务操作成功").build()
            }

            override fun onError(status: Int, message: String) {
                operateRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

    override fun deleteTask(id: String) {
        mModule.delete(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {

            override fun onSuccess(t: BaseResponse<JSONObject>) {
                operateRes.value = LoadResBean.builder().isHandle(true).message("删除任务成功").build()
            }

            override fun onError(status: Int, message: String) {
                operateRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

}
