/*
 * Turns task-related calls into parameter maps for an ITaskApi instance and returns the resulting
 * Observables unchanged. Most methods wrap one or two keys. add chooses between the add and edit
 * endpoints according to whether the submitted bean carries an id. listOfClient drops its status
 * filter when it is given -1. No state is shared between calls apart from mApi.
 */
package com.vellario.common.module.impl

import com.vellario.common.beans.AddTaskResBean
import com.vellario.common.beans.ClientBean
import com.vellario.common.beans.ClientTaskBean
import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.beans.TaskDetailBean
import com.vellario.common.net.ITaskApi
import com.qcloud.qclib.base.module.BaseModuleImpl
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.network.FrameRequest
import com.qcloud.qclib.utils.StringUtil
import io.reactivex.Observable
import org.json.JSONObject

class TaskModuleImpl : BaseModuleImpl() {

    private val mApi = FrameRequest.getInstance().createRequest(ITaskApi::class.java)

    //查询客户关系下的任务列表
    fun listByClient(clientId: String): Observable<BaseResponse<ReturnDataBean<ClientTaskBean>>> {
        val map = hashMapOf<String, Any?>()
        map["clientId"] = clientId
        return mApi.listByClient(map)
    }

    //获取任务发布客户列表
    fun listClient(): Observable<BaseResponse<ReturnDataBean<ClientBean>>> {
        val map = hashMapOf<String, Any?>()
        return mApi.listClient(map)
    }

    //查询当前任务单下的任务列表
    fun list(clientId: String, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<TaskBean>>> {
        val map = hashMapOf<String, Any?>()
        map["clientId"] = clientId
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.list(map)
    }

    //新增任务(id为空)||编辑任务(id有值)
    fun add(submit: SubmitTaskBean): Observable<BaseResponse<AddTaskResBean>> {
        // Creating and editing send the same eight fields, and only the id decides which endpoint
        // is called.
        val map = hashMapOf<String, Any?>()
        map["clientId"] = submit.clientId
        map["businessType"] = submit.businessType
        map["goodsType"] = submit.goodsType
        map["goodsName"] = submit.goodsName
        map["goodsUnit"] = submit.goodsUnit
        map["taskTotalNum"] = submit.taskTotalNum
        map["name"] = submit.name
        map["beginTime"] = submit.beginTime
        // An id such as "42" puts id=42 in the map and calls mApi.edit. When StringUtil.isNotBlank
        // rejects the id, no id key is added and mApi.add is called.
        return if (StringUtil.isNotBlank(submit.id)) {
            // The elvis fallback exists only because id is nullable in the bean's type, since this
            // branch is entered only after the blank check has passed.
            map["id"] = submit.id ?: ""
            mApi.edit(map)
        } else mApi.add(map)
    }

    //承运人获取任务详情接口
    fun detail(id: String): Observable<BaseResponse<TaskDetailBean>> {
        val map = hashMapOf<String, Any?>()
        map["id"] = id
        return mApi.detail(map)
    }

    //取消任务
    fun cancel(id: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        map["id"] = id
        return mApi.cancel(map)
    }

    //结束任务
    fun finish(id: String): Observable<BaseResponse<JSONObject>> {
        val map = hashMapOf<String, Any?>()
        map["id"] = id
        return mApi.finish(map)
    }

    //删除任务
    fun delete(id: String): Observable<BaseResponse<JSONObject>> {
        // cancel, finish and delete build identical maps, so only the mApi method chosen tells the
        // three requests apart.
        val map = hashMapOf<String, Any?>()
        map["id"] = id
        return mApi.delete(map)
    }

    //货主查询承运人所发的任务列表
    fun listOfClient(status: Int, date: String, pageNo: Int, pageSize: Int): Observable<BaseResponse<ReturnDataBean<TaskBean>>> {
        val map = hashMapOf<String, Any?>()
        // A status of -1 means every status, so the key is omitted. createTime, however, is always
        // sent, even when date is empty.
        if (status != -1) {
            map["status"] = status
        }
        map["createTime"] = date
        map["pageNo"] = pageNo
        map["pageSize"] = pageSize
        return mApi.listOfClient(map)
    }
}
