/*
 * Loads one task by id and turns it into label/value rows for a detail screen. On success the raw
 * task goes to detailValue, and disposeProgress and disposeBaseInfo build quantity rows and info
 * rows from that same object for progressInfo and baseInfo. Orders go to listOrder on every
 * successful response, and failures go to the inherited errorValue.
 */
package com.vellario.dispatch.ui.task.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.TagValueBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.beans.TaskDetailBean
import com.vellario.common.beans.TaskIncludeOrderBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ITaskModule
import com.vellario.dispatch.ui.task.viewmodel.ITaskDetailVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.utils.StringUtil

class TaskDetailVMImpl : BaseViewModel(), ITaskDetailVM {

    private val mModule: ITaskModule = getModule(ITaskModule::class.java)

    val detailValue: MutableLiveData<TaskBean> = MutableLiveData()
    val progressInfo: MutableLiveData<List<TagValueBean>> = MutableLiveData()
    val baseInfo: MutableLiveData<List<TagValueBean>> = MutableLiveData()
    val listOrder: MutableLiveData<List<TaskIncludeOrderBean>> = MutableLiveData()

    /**
     * Must be set before loadData, which sends it unchanged; the empty default is not checked.
     */
    var id: String = ""

    override fun loadData() {
        mModule.detail(id).enqueue(object : ModuleCallback<BaseResponse<TaskDetailBean>>() {
            override fun onSuccess(t: BaseResponse<TaskDetailBean>) {
                if (t.data?.clientTask != null) {
                    // These three are set only when clientTask is present, so when the task is
                    // missing they keep their earlier values.
                    detailValue.value = t.data!!.clientTask!!
                    disposeProgress(t.data!!.clientTask!!)
                    disposeBaseInfo(t.data!!.clientTask!!)
                } else {
                    errorValue.value = LoadResBean.builder().isHandle(true).message("加载出错了").build()
                }
                // Runs whether or not clientTask was found; a null orderList publishes an empty
                // list, which clears earlier orders instead of leaving them.
                listOrder.value = t.data?.orderList?: arrayListOf()
            }

            override fun onError(status: Int, message: String) {
                errorValue.value = LoadResBean.builder().isHandle(true).message(message).build()
            }
        })
    }

    /**
     * Each of the five rows is the number's toString followed directly by goodsUnit with no space,
     * so a Double total of 100 with unit kg reads "100.0kg".
     */
    private fun disposeProgress(task: TaskBean) {
        val list: MutableList<TagValueBean> = ArrayList()

        val bean1 = TagValueBean()
        bean1.tag = "任务数量"
        bean1.value = task.taskTotalNum.toString() + task.goodsUnit
        list.add(bean1)

        val bean2 = TagValueBean()
        bean2.tag = "已分配数量"
        bean2.value = task.allocationNum.toString() + task.goodsUnit
        list.add(bean2)

        val bean3 = TagValueBean()
        bean3.tag = "剩余分配数量"
        bean3.value = task.remainAllocationNum.toString() + task.goodsUnit
        list.add(bean3)

        val bean4 = TagValueBean()
        bean4.tag = "完成数量"
        bean4.value = task.finishNum.toString() + task.goodsUnit
        list.add(bean4)

        val bean5 = TagValueBean()
        bean5.tag = "剩余数量"
        bean5.value = task.remainNum.toString() + task.goodsUnit
        list.add(bean5)

        progressInfo.value = list
    }

    private fun disposeBaseInfo(task: TaskBean) {
        val list: MutableList<TagValueBean> = ArrayList()

        // 基本信息
        val bean1 = TagValueBean()
        bean1.tag = "任务编号"
        bean1.value = task.taskNo
        list.add(bean1)

        val bean2 = TagValueBean()
        bean2.tag = "任务名称"
        bean2.value = task.name
        list.add(bean2)

        val bean3 = TagValueBean()
        bean3.tag = "客户"
        bean3.value = task.clientName
        list.add(bean3)

        val bean4 = TagValueBean()
        bean4.tag = "业务类型"
        bean4.value = task.businessTypeName
        list.add(bean4)

        val bean5 = TagValueBean()
        bean5.tag = "货物类型"
        bean5.value = task.goodsTypeName
        list.add(bean5)

        val bean6 = TagValueBean()
        bean6.tag = "货物"
        bean6.value = task.goodsName
        list.add(bean6)

        val bean7 = TagValueBean()
        bean7.tag = "下达时间"
        bean7.value = task.beginTime
        list.add(bean7)

        val bean8 = TagValueBean()
        bean8.tag = "完成时间"
        // A finish time that StringUtil.isNotBlank rejects shows "--"; the other seven values pass
        // through as they are.
        bean8.value = if (StringUtil.isNotBlank(task.finishTime)) task.finishTime else "--"
        list.add(bean8)

        baseInfo.value = list
    }
}
