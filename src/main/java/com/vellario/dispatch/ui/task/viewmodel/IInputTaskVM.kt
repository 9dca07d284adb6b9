/*
 * Contract for the task input view model: it loads a task's detail and the pick lists, fills the
 * form from a task, and submits it.
 */
package com.vellario.dispatch.ui.task.viewmodel

import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.TaskBean

interface IInputTaskVM{
    /**
     * 加载详情
     */
    fun loadDetail(id:String)

    /**
     * 加载业务类型数据
     */
    fun loadBusiness()

    fun loadClient()

    /**
     * 加载商品分类数据
     */
    fun loadGoodsType()

    /**
     * 加载包装单位
     */
    fun loadGoodsUnit()

    /**
     * 内容数据初始化
     */
    fun initContent(info: TaskBean?)

    /**
     * 任务提交
     */
    fun submit(submit: SubmitTaskBean)
}
