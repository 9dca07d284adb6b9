/*
 * Backs the add-task form. It turns a TaskBean, or nothing for a new task, into seven InputBean
 * rows, fetches the business-type, goods-type and goods-unit option lists, and sends the finished
 * SubmitTaskBean. Every result reaches the screen through a LiveData field, and loading failures
 * go to the inherited toastValue. clientName must be set before initContent, because it is copied
 * into the first row. loadDetail ends by calling initContent with the server's task, which
 * replaces any rows already posted.
 */
package com.vellario.client.ui.task.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.client.ui.task.viewmodel.IAddTaskVM
import com.vellario.common.beans.AddTaskResBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.beans.TaskDetailBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.ITaskModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.SharedUtil

class AddTaskVMImpl : BaseViewModel(), IAddTaskVM {

    /**
     * Task endpoints (detail and add); mCommonModule serves the shared option lists.
     */
    private val mModule = getModule(ITaskModule::class.java)
    private val mCommonModule = getModule(ICommonModule::class.java)

    val contentValue = MutableLiveData<List<InputBean>>()
    val listBusinessType = MutableLiveData<List<KeyValueBean>>()
    val listGoodsType = MutableLiveData<List<KeyValueBean>>()
    val listGoodsUnit = MutableLiveData<List<UnitBean>>()
    val submitRes = MutableLiveData<LoadResBean>()
    /**
     * Read only by initContent, so changes made after it runs do not reach the posted rows.
     */
    var clientName = ""
    /**
     * Overwritten by every initContent call with the task's beginTime, or an empty string when
     * there is none.
     */
    var beginTime = ""

    override fun initContent(info: TaskBean?) {
        // Builds the rows with indexes 0 to 6 in display order and posts them in one assignment.
        // With info null, every row after the client row keeps a null value. The client row always
        // takes clientName and the id stored under user_target_id, or an empty string if nothing
        // is stored.
        val list = ArrayList<InputBean>()
        var bean = InputBean()
        bean.index = 0
        bean.tag = "客户名称"
        bean.hint = "请选择客户"
        bean.value = clientName
        bean.subValue = clientName
        bean.keyStr = SharedUtil.getString("user_target_id") ?: ""
        bean.star = true
        bean.isRight = false
        list.add(bean)
        bean = InputBean()
        bean.index = 1
        bean.tag = "业务类型"
        bean.hint = "请选择业务类型"
        bean.value = info?.businessTypeName
        bean.keyStr = info?.businessType
        bean.star = true
        bean.isRight = true
        list.add(bean)
        bean = InputBean()
        bean.index = 2
        bean.tag = "货物类型"
        bean.hint = "请选择货物类型"
        bean.value = info?.goodsTypeName
        bean.keyStr = info?.goodsType
        bean.star = true
        bean.isRight = true
        list.add(bean)
        bean = InputBean()
        bean.index = 3
        bean.tag = "货物名称"
        bean.hint = "请输入货物名称"
        bean.value = info?.goodsName
        bean.star = true
        bean.type = 2
        list.add(bean)
        bean = InputBean()
        bean.index = 4
        bean.tag = "货物单位"
        bean.hint = "请选择货物单位"
        bean.value = info?.goodsUnit
        bean.star = true
        bean.isRight = true
        list.add(bean)
        bean = InputBean()
        bean.index = 5
        bean.tag = "货物数量"
        bean.hint = "请输入货物数量"
        // The quantity is shown only when it is above zero, so a missing or 0.0 value leaves the
        // row empty. For example, 12.5 becomes "12.5" and 3.0 becomes "3.0".
        if ((info?.taskTotalNum ?: 0.0) > 0.0) {
            bean.setValue(info?.taskTotalNum.toString())
        }
        bean.star = true
        bean.type = 2
        bean.inputType = 2
        list.add(bean)
        bean = InputBean()
        bean.index = 6
        bean.tag = "任务名称"
        bean.hint = "请输入任务名称"
        bean.setValue(info?.name ?: null)
        bean.star = true
        bean.type = 2
        list.add(bean)
        beginTime = info?.beginTime ?: ""
        contentValue.value = list
    }

    override fun loadDetail(id: String) {
        mModule.detail(id).enqueue(object : ModuleCallback<BaseResponse<TaskDetailBean>>() {
            override fun onSuccess(t: BaseResponse<TaskDetailBean>) {
                // A response without clientTask shows a fixed toast and leaves the current rows
                // untouched; otherwise the form is rebuilt from that task.
                if (t.data?.clientTask != null) {
                    initContent(t.data?.clientTask)
                } else {
                    toastValue.value = "加载任务失败"
                }
            }

            override fun onError(status: Int, message: String) {
                // Transport or server errors show the message passed to onError.
                toastValue.value = message
            }
        })
    }

    override fun loadBusiness() {
        mCommonModule.getBusinessType()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                    // A null list is reported with a generic toast, while an empty list is still
                    // posted. loadGoodsType and loadGoodsUnit follow the same pattern into their
                    // own LiveData.
                    if (t.data?.list != null) {
                        listBusinessType.value = t.data?.list!!
                    } else {
                        toastValue.value = "加载出错了"
                    }
                }

                override fun onError(status: Int, message: String) {
                    toastValue.value = message
                }

            })
    }

    override fun loadGoodsType() {
        mCommonModule.loadGoodsType()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                    if (t.data?.list != null) {
                        listGoodsType.value = t.data?.list!!
                    } else {
                        toastValue.value = "加载出错了"
                    }
                }

                override fun onError(status: Int, message: String) {
                    toastValue.value = message
                }

            })
    }

    override fun loadGoodsUnit() {
        mCommonModule.loadGoodsUnit()
            .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<UnitBean>>>() {
                override fun onSuccess(t: BaseResponse<ReturnDataBean<UnitBean>>) {
                    if (t.data?.list != null) {
                        listGoodsUnit.value = t.data?.list!!
                    } else {
                        toastValue.value = "加载出错了"
                    }
                }

                override fun onError(status: Int, message: String) {
                    toastValue.value = message
                }

            })
    }

    override fun submit(submit: SubmitTaskBean) {
        mModule.add(submit).enqueue(object : ModuleCallback<BaseResponse<AddTaskResBean>>() {
            override fun onSuccess(t: BaseResponse<AddTaskResBean>) {
                // Any success posts isHandle true with a fixed message, without reading the
                // AddTaskResBean body. A failure posts isHandle false with the server's message,
                // so the screen reads both outcomes from submitRes rather than from toastValue.
                submitRes.value = LoadResBean.builder().isHandle(true).message("操作成功").build()
            }

            override fun onError(status: Int, message: String) {
                submitRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

}
