/*
 * Loads one task's detail by id and publishes it through LiveData: the task itself, two lists of
 * label/value rows built from it, and the orders it includes. setId must come before loadData,
 * because the request reads id when it is sent. When a task comes back, detailValue, progressInfo
 * and baseInfo are all set. When no task comes back, an error goes to errorValue instead. In both
 * cases listOrder is set.
 */
package com.vellario.client.ui.task.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.client.ui.task.viewmodel.ITaskDetailVM
import com.vellario.common.beans.TagValueBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.beans.TaskDetailBean
import com.vellario.common.beans.TaskIncludeOrderBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ITaskModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil

class TaskDetailVMImpl : BaseViewModel(), ITaskDetailVM {

    private val mModule = getModule(ITaskModule::class.java)

    val detailValue = MutableLiveData<TaskBean>()
    val progressInfo = MutableLiveData<MutableList<TagValueBean>>()
    val baseInfo = MutableLiveData<MutableList<TagValueBean>>()
    val listOrder = MutableLiveData<MutableList<TaskIncludeOrderBean>>()

    /**
     * Defaults to empty. The JvmName on the setter is needed because the property setter and
     * setId(String?) would otherwise compile to the same JVM signature, setId(String).
     */
    var id: String = ""
        @JvmName("assignId") set

    // The screens call it as a setter function too.
    fun setId(id: String?) {
        // A null id is stored as an empty string, so id is never null when loadData sends it.
        this.id = id.orEmpty()
    }

    override fun loadData() {
        mModule.detail(id).enqueue(object : ModuleCallback<BaseResponse<TaskDetailBean>>() {
            override fun onSuccess(t: BaseResponse<TaskDetailBean>) {
                // The error branch runs when either data or clientTask is missing.
                if (t.data?.clientTask != null) {
                    // The non-null assertions rely on the check above and on t.data not changing
                    // between reads.
                    detailValue.value = t.data!!.clientTask!!
                    disposeProgress(t.data!!.clientTask!!)
                    disposeBaseInfo(t.data!!.clientTask!!)
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
                // This runs on both branches, so a response without an order list clears the list
                // to empty instead of leaving the earlier one.
                listOrder.value = t.data?.orderList ?: arrayListOf()
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }

        })
    }

    /**
     * Builds five progress rows in a fixed order. Each value is a quantity with goodsUnit appended
     * directly.
     */
    private fun disposeProgress(task: TaskBean) {
        val res = mutableListOf<TagValueBean>()
        val total = TagValueBean()
        total.tag = "货物数量"
        // The number and unit are joined with no separator, so taskTotalNum 12 and goodsUnit "kg"
        // give "12kg".
        total.value = "${task.taskTotalNum}${task.goodsUnit}"
        res.add(total)

        val allot = TagValueBean()
        allot.tag = "已分配数量"
        allot.value = "${task.allocationNum}${task.goodsUnit}"
        res.add(allot)

        val noAllot = TagValueBean()
        noAllot.tag = "剩余分配数量"
        noAllot.value = "${task.remainAllocationNum}${task.goodsUnit}"
        res.add(noAllot)

        val finish = TagValueBean()
        finish.tag = "完成数量"
        finish.value = "${task.finishNum}${task.goodsUnit}"
        res.add(finish)

        val remain = TagValueBean()
        remain.tag = "剩余数量"
        remain.value = "${task.remainNum}${task.goodsUnit}"
        res.add(remain)

        progressInfo.value = res
    }

    /**
     * Builds seven descriptive rows in display order. The finish time is the only field that gets
     * a placeholder; the others are copied as they are.
     */
    private fun disposeBaseInfo(task: TaskBean) {
        val res = mutableListOf<TagValueBean>()
        val no = TagValueBean()
        no.tag = "任务编号"
        no.value = task.taskNo
        res.add(no)

        val name = TagValueBean()
        name.tag = "任务名称"
        name.value = task.name
        res.add(name)

        val type = TagValueBean()
        type.tag = "业务类型"
        type.value = task.businessTypeName
        res.add(type)

        val goodsType = TagValueBean()
        goodsType.tag = "货物类型"
        goodsType.value = task.goodsTypeName
        res.add(goodsType)

        val goods = TagValueBean()
        goods.tag = "货物"
        goods.value = task.goodsName
        res.add(goods)

        val start = TagValueBean()
        start.tag = "下达时间"
        start.value = task.beginTime
        res.add(start)

        val end = TagValueBean()
        end.tag = "完成时间"
        // When StringUtil.isNotBlank rejects finishTime, "--" is shown instead, so an unfinished
        // task still gets a visible value.
        end.value = if (StringUtil.isNotBlank(task.finishTime)) task.finishTime else "--"
        res.add(end)
        baseInfo.value = res
    }

}
