/*
 * Backs the task entry form: it builds the form's eight rows, fills the option lists for the
 * choice rows from the task and common modules, and sends the finished task. Every request is
 * asynchronous and answers only through LiveData. Rows go to contentValue, options go to the four
 * list fields, the submit outcome goes to submitRes, and load failures go to the inherited
 * toastValue. The view calls initContent(null) for an empty form, or loadDetail to prefill the
 * form from a stored task.
 */
package com.vellario.dispatch.ui.task.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.AddTaskResBean
import com.vellario.common.beans.ClientBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.TaskBean
import com.vellario.common.beans.TaskDetailBean
import com.vellario.common.beans.UnitBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.ITaskModule
import com.vellario.dispatch.ui.task.viewmodel.IInputTaskVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.beans.ReturnDataBean

class InputTaskVMImpl : BaseViewModel(), IInputTaskVM {

    private val mModule: ITaskModule = getModule(ITaskModule::class.java)
    private val mCommonModule: ICommonModule = getModule(ICommonModule::class.java)

    /**
     * Holds the form rows in display order; each row's index equals its list position, 0 to 7.
     */
    val contentValue: MutableLiveData<List<InputBean>> = MutableLiveData()
    val listClient: MutableLiveData<List<ClientBean>> = MutableLiveData()
    val listBusinessType: MutableLiveData<List<KeyValueBean>> = MutableLiveData()
    val listGoodsType: MutableLiveData<List<KeyValueBean>> = MutableLiveData()
    val listGoodsUnit: MutableLiveData<List<UnitBean>> = MutableLiveData()
    /**
     * Carries the submit outcome: isHandle true with a fixed success message, or false with the
     * message passed to onError.
     */
    val submitRes: MutableLiveData<LoadResBean> = MutableLiveData()

    /**
     * Replaces any earlier row list with a new one built from info; when info is null every value
     * stays null, so each row starts empty. Rows whose hint asks for a choice set isRight, and
     * rows whose hint asks for typed input set type 2.
     */
    override fun initContent(info: TaskBean?) {
        val list: MutableList<InputBean> = ArrayList()
        // 客户
        val bean = InputBean()
        bean.index = 0
        bean.tag = "客户名称"
        bean.hint = "请选择客户"
        bean.value = info?.clientName
        // Only the client, business type and goods type rows carry keyStr, the id or code behind
        // the shown name; the unit row carries its text alone.
        bean.keyStr = info?.clientId
        bean.isStar = true
        bean.isRight = true
        list.add(bean)
        // 业务类型
        val bean1 = InputBean()
        bean1.index = 1
        bean1.tag = "业务类型"
        bean1.hint = "请选择业务类型"
        bean1.value = info?.businessTypeName
        bean1.keyStr = info?.businessType
        bean1.isStar = true
        bean1.isRight = true
        list.add(bean1)
        // 货物类型
        val bean2 = InputBean()
        bean2.index = 2
        bean2.tag = "货物类型"
        bean2.hint = "请选择货物类型"
        bean2.value = info?.goodsTypeName
        bean2.keyStr = info?.goodsType
        bean2.isStar = true
        bean2.isRight = true
        list.add(bean2)
        // 货物名称
        val bean3 = InputBean()
        bean3.index = 3
        bean3.tag = "货物名称"
        bean3.hint = "请输入货物名称"
        bean3.value = info?.goodsName
        bean3.isStar = true
        bean3.type = 2
        list.add(bean3)
        // 货物单位
        val bean4 = InputBean()
        bean4.index = 4
        bean4.tag = "货物单位"
        bean4.hint = "请选择货物单位"
        bean4.value = info?.goodsUnit
        bean4.isStar = true
        bean4.isRight = true
        list.add(bean4)
        // 货物数量
        val bean5 = InputBean()
        bean5.index = 5
        bean5.tag = "货物数量"
        bean5.hint = "请输入货物数量"
        // Elvis binds tighter than >, so a null info or a null total becomes 0.00 and fails the
        // test, leaving value unset and the hint visible. taskTotalNum must be a Double for this
        // to compile, so a total of 12 shows as "12.0", and 0 or a negative total shows nothing.
        if (info?.taskTotalNum?:0.00 > 0.00) {
            bean5.value = info?.taskTotalNum.toString()
        }
        bean5.isStar = true
        bean5.type = 2
        bean5.inputType = 2
        list.add(bean5)
        // 任务名称
        val bean6 = InputBean()
        bean6.index = 6
        bean6.tag = "任务名称"
        bean6.hint = "请输入任务名称"
        bean6.value = info?.name
        bean6.isStar = true
        bean6.type = 2
        list.add(bean6)
        // 下达时间
        val bean7 = InputBean()
        bean7.index = 7
        bean7.tag = "下达时间"
        bean7.hint = "请选择下达时间"
        bean7.value = info?.beginTime
        bean7.isStar = true
        bean7.isRight = true
        list.add(bean7)

        contentValue.value = list
    }

    /**
     * Feeds the fetched clientTask to initContent, which rebuilds every row with its values. A
     * response without clientTask, or a failed call, only shows a toast and leaves contentValue as
     * it was.
     */
    override fun loadDetail(id: String) {
        mModule.detail(id).enqueue(object : ModuleCallback<BaseResponse<TaskDetailBean>>() {
            override fun onSuccess(t: BaseResponse<TaskDetailBean>) {
                if (t.data?.clientTask != null) {
                    initContent(t.data?.clientTask)
                } else toastValue.setValue("加载任务失败")
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }
        })
    }

    /**
     * A null list counts as a failure and shows a toast, but an empty list is published as it is.
     * loadBusiness, loadGoodsType and loadGoodsUnit follow the same pattern against the common
     * module.
     */
    override fun loadClient() {
        mModule.listClient().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<ClientBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<ClientBean>>) {
                if (t.data?.list != null) {
                    listClient.value = t.data!!.list!!
                } else {
                    toastValue.value = "加载客户列表失败"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.setValue(message)
            }
        })
    }

    override fun loadBusiness() {
        mCommonModule.getBusinessType().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                if (t.data?.list != null) {
                    listBusinessType.value = t.data?.list!!
                } else {
                    toastValue.value = "加载出错了"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.setValue(message)
            }
        })
    }

    override fun loadGoodsType() {
        mCommonModule.loadGoodsType().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                if (t.data?.list != null) {
                    listGoodsType.value = t.data?.list!!
                } else {
                    toastValue.value = "加载出错了"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.setValue(message)
            }

        })
    }

    override fun loadGoodsUnit() {
        mCommonModule.loadGoodsUnit().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<UnitBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<UnitBean>>) {
                if (t.data?.list != null) {
                    listGoodsUnit.value = t.data?.list!!
                } else {
                    toastValue.value = "加载出错了"
                }
            }

            override fun onError(status: Int, message: String) {
                toastValue.setValue(message)
            }
        })
    }

    /**
     * The AddTaskResBean in the response is never read, so any onSuccess callback counts as
     * success. Failures go into submitRes, not toastValue, so the caller must observe submitRes to
     * see them.
     */
    override fun submit(bean: SubmitTaskBean) {
        mModule.add(bean).enqueue(object : ModuleCallback<BaseResponse<AddTaskResBean>>() {
            override fun onSuccess(t: BaseResponse<AddTaskResBean>) {
                submitRes.value = LoadResBean.builder().isHandle(true).message("操作成功").build()
            }

            override fun onError(status: Int, message: String) {
                submitRes.value = LoadResBean.builder().isHandle(false).message(message).build()
            }
        })
    }

}
