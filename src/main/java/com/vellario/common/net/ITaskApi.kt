/*
 * Declares the Retrofit endpoints for a client's tasks: create, edit, cancel, finish and delete a
 * task, read one by taskId, list tasks by status or by client, list clients, and list tasks for
 * order dispatch. Every call POSTs its map as URL query parameters and returns a cold Observable
 * of BaseResponse, so nothing is sent until subscription. Add and edit both return AddTaskResBean,
 * while cancel, finish and delete return only a JSONObject.
 */
package com.vellario.common.net

import com.vellario.common.beans.AddTaskResBean
import com.vellario.common.beans.ClientBean
import com.vellario.common.beans.ClientTaskBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.beans.TaskDetailBean
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean

import io.reactivex.Observable

import java.util.HashMap

import org.json.JSONObject

import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * The list calls page with offset and limit. If offset counts skipped rows, as the paging notes
 * describe, then with limit 10 the first page uses offset 0 and the third uses offset 20. Values
 * reach the URL through their string form, so status 2 is sent as status=2, and a null value makes
 * Retrofit fail while building the request. listByClient reads from the app/order path rather than
 * app/clientTask and returns ClientTaskBean instead of TaskBean.
 */
interface ITaskApi {

    /**添加任务
     * userId                      货主id 平台不动货主信息（不需要传货主id）
     */
    @POST("app/clientTask/add")
    fun add(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<AddTaskResBean>>


    /**
     *取消任务
     */
    @POST("app/clientTask/cancel")
    fun cancel(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**删除任务
     * taskId                       任务id
     */
    @POST("app/clientTask/delete")
    fun delete(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**
     * 根据taskId获取任务详情
     */
    @POST("app/clientTask/getClientTask")
    fun detail(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<TaskDetailBean>>

    /**修改任务
     * taskId
     * userId                      货主id 平台不动货主信息（不需要传货主id）
     */
    @POST("app/clientTask/update")
    fun edit(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<AddTaskResBean>>


    /**
     * 完成任务
     * taskId
     */
    @POST("app/clientTask/finish")
    fun finish(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<JSONObject>>

    /**查询货主任务列表
     * taskId                      货主id
     * limit                       分页使用，每页显示条数
     * offset                      分页使用，查询偏移量
     * status                      0全部 1进行中 2已完成 3已取消
     */
    @POST("app/clientTask/getList")
    fun list(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<TaskBean>>>

    /**
     * 查询货主任务列表--订单调度专用
     * taskId                      货主id
     * orderId                     订单id
     */
    @POST("app/order/getTaskList")
    fun listByClient(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<ClientTaskBean>>>

    /**货主列表
     * taskId                      货主id
     * limit                       分页使用，每页显示条数
     * offset                      分页使用，查询偏移量
     */
    @POST("app/clientTask/getClientList")
    fun listClient(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<ClientBean>>>


    /**根据货主id获取任务列表
     * taskId                      货主id
     * limit                       分页使用，每页显示条数
     * offset                      分页使用，查询偏移量
     */
    @POST("app/clientTask/getListOfClient")
    fun listOfClient(
        @QueryMap
        param: HashMap<String, Any?>
    ): Observable<BaseResponse<ReturnDataBean<TaskBean>>>

}
