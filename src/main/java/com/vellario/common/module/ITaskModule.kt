/*
 * Declares the task calls: adding, paging, reading, cancelling, deleting and finishing tasks, plus
 * client lists and tasks grouped by client. Each method returns a ModuleCall that wraps a
 * BaseResponse. ProxyTarget ties the interface to TaskModuleImpl.
 */
package com.vellario.common.module

import com.vellario.common.beans.AddTaskResBean
import com.vellario.common.beans.ClientBean
import com.vellario.common.beans.ClientTaskBean
import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.beans.TaskDetailBean
import com.vellario.common.module.impl.TaskModuleImpl
import com.qcloud.qclib.base.module.BaseModule
import com.qcloud.qclib.base.module.ModuleCall
import com.qcloud.qclib.base.module.ProxyTarget
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import org.json.JSONObject

@ProxyTarget(TaskModuleImpl::class)
interface ITaskModule : BaseModule {

    fun add(submit: SubmitTaskBean): ModuleCall<BaseResponse<AddTaskResBean>>

    fun list(clientId: String, pageNo: Int, pageSize: Int): ModuleCall<BaseResponse<ReturnDataBean<TaskBean>>>

    fun detail(id: String): ModuleCall<BaseResponse<TaskDetailBean>>

    fun cancel(id: String): ModuleCall<BaseResponse<JSONObject>>

    fun delete(id: String): ModuleCall<BaseResponse<JSONObject>>

    /**
     * list pages the tasks of one clientId, and listByClient returns ClientTaskBean items for a
     * client with no paging. listOfClient pages by status and date instead of by client.
     */
    fun listByClient(clientId: String): ModuleCall<BaseResponse<ReturnDataBean<ClientTaskBean>>>

    fun listOfClient(
        status: Int,
        date: String,
        pageNo: Int,
        pageSize: Int
    ): ModuleCall<BaseResponse<ReturnDataBean<TaskBean>>>

    /**
     * listClient returns the same ClientBean item type as IClientModule.list.
     */
    fun listClient(): ModuleCall<BaseResponse<ReturnDataBean<ClientBean>>>

    fun finish(id: String): ModuleCall<BaseResponse<JSONObject>>
}
