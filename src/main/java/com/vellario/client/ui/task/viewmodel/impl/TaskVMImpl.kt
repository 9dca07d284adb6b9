/*
 * Drives a paged task list filtered by status and release date, builds the option lists for those
 * two filters, and runs cancel and delete actions. loadData(true) restarts at page 1.
 * loadData(false) advances pageNo before the request and steps it back if the request fails, so
 * the next attempt asks for the same page again. status and date are read when the request is
 * built, so they must be set before loading. Pages go to listValue and load failures go to
 * errorValue. Results of both actions share operateRes.
 */
package com.vellario.client.ui.task.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.client.ui.task.viewmodel.ITaskVM
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ITaskModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.DateUtil

import org.json.JSONObject

class TaskVMImpl : BaseViewModel(), ITaskVM {

    private val mModule = getModule(ITaskModule::class.java)

    /**
     * The 1-based number of the page most recently requested.
     */
    private var pageNo = 1

    /**
     * -1 matches the first entry built by initStatus and is passed unchanged to listOfClient. The
     * JvmName avoids a JVM signature clash with setStatus(Int).
     */
    var status = -1
        @JvmName("assignStatus") set

    // The screens call it as a setter function too.
    fun setStatus(status: Int) {
        this.status = status
    }
    /**
     * Empty matches the first entry built by initReleaseDate. The JvmName avoids a JVM signature
     * clash with setDate(String).
     */
    var date = ""
        @JvmName("assignDate") set

    // The screens call it as a setter function too.
    fun setDate(date: String) {
        this.date = date
    }

    val listValue = MutableLiveData<PageBean<TaskBean>>()
    val listStatus = MutableLiveData<MutableList<KeyValueBean>>()
    val listReleaseDate = MutableLiveData<MutableList<KeyValueBean>>()
    val operateRes = MutableLiveData<LoadResBean>()

    override fun loadData(isPush: Boolean) {
        if (isPush) {
            pageNo = 1
        } else {
            pageNo++
        }

        // The page size 20 appears both here and in noMoreData(20), so the two must change
        // together.
        mModule.listOfClient(status, date, pageNo, 20).enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<TaskBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<TaskBean>>) {
                if (t.data?.list != null) {
                    // isFirstPage mirrors isPush, telling the consumer whether this page starts
                    // the list or continues it.
                    listValue.value = PageBean.builder<TaskBean>()
                            .isFirstPage(isPush)
                            .noMore(t.data!!.noMoreData(20))
                            .list(t.data!!.list!!)
                            .build()
                } else {
                    // For example, with pageNo at 3, load-more raises it to 4; on failure it drops
                    // back to 3, so the next load-more asks for page 4 again.
                    if (!isPush) pageNo--
                    errorValue.value = LoadResBean.builder().isHandle(isPush).message("加载出错了").build()
                }
            }

            // The status parameter shadows the status property inside this callback.
            override fun onError(status: Int, message: String) {
                if (!isPush) pageNo--
                errorValue.value = LoadResBean.builder().isHandle(isPush).message(message).build()
            }

        })
    }


    /**
     * Keys -1 to 3 are the codes assigned to status and sent with the list request. The first
     * entry uses the same -1 as the default.
     */
    override fun initStatus() {
        val list = mutableListOf<KeyValueBean>()
        val all = KeyValueBean()
        all.key = -1
        all.value = "全部状态"
        list.add(all)

        val wait = KeyValueBean()
        wait.key = 0
        wait.value = "待开始"
        list.add(wait)

        val doing = KeyValueBean()
        doing.key = 1
        doing.value = "执行中"
        list.add(doing)

        val finish = KeyValueBean()
        finish.key = 2
        finish.value = "已完成"
        list.add(finish)

        val cancel = KeyValueBean()
        cancel.key = 3
        cancel.value = "已取消"
        list.add(cancel)

        listStatus.value = list
    }

    override fun initReleaseDate() {
        val list = mutableListOf<KeyValueBean>()
        val all = KeyValueBean()
        // The empty keyStr matches date's default, so choosing this first entry sends no date.
        all.keyStr = ""
        all.value = "下达日期"
        list.add(all)
        val currTime = DateUtil.getCurrTime("yyyy-MM-dd")
        // The range 0..30 is inclusive, so 31 dates are added, running from today (i = 0) back to
        // 30 days ago. Each date is formatted as yyyy-MM-dd and used as both key and label.
        for (i in 0..30) {
            val date = DateUtil.addDay(currTime, "yyyy-MM-dd", -i)
            val item = KeyValueBean()
            item.keyStr = date
            item.value = date
            list.add(item)
        }

        listReleaseDate.value = list
    }

    override fun cancelTask(id: String) {
        mModule.cancel(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // The response body is ignored. isHandle true marks success, while the error path
                // sets false and passes on the server message.
                operateRes.value = LoadResBean.builder().isHandle(true).message("取消任务成功").build()
            }

            override fun onError(status: Int, message: String) {
                operateRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

    override fun deleteTask(id: String) {
        mModule.delete(id).enqueue(object : ModuleCallback<BaseResponse<JSONObject>>() {
            override fun onSuccess(t: BaseResponse<JSONObject>) {
                // Delete uses the same operateRes as cancel, so only the message tells the two
                // successes apart.
                operateRes.value = LoadResBean.builder().isHandle(true).message("删除任务成功").build()
            }

            override fun onError(status: Int, message: String) {
                operateRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }

        })
    }

}
