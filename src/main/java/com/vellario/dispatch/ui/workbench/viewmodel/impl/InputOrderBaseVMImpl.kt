/*
 * Builds the three-row base form of an order (client, related task, business type) from an
 * optional InputOrderBean and publishes it through contentValue. It also loads the option lists
 * for those rows: clients come from the order prepare data, tasks from the chosen client's id, and
 * business types from the common module. Each load writes its own LiveData on success, or a
 * message to toastValue when the list is missing or the request fails. getTask needs a client id,
 * so it can run only once a client is known.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.ClientTaskBean
import com.vellario.common.beans.InputBean
import com.vellario.common.beans.InputOrderBean
import com.vellario.common.beans.KeyValueBean
import com.vellario.common.beans.OrderPrepareBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.ICommonModule
import com.vellario.common.module.IOrderModule
import com.vellario.common.module.ITaskModule
import com.vellario.dispatch.ui.workbench.viewmodel.IInputOrderBaseVM
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.ReturnDataBean
import com.qcloud.qclib.utils.StringUtil

class InputOrderBaseVMImpl : BaseViewModel(), IInputOrderBaseVM {

    private val mModule = getModule(IOrderModule::class.java)
    private val mCommonModule = getModule(ICommonModule::class.java)
    private val mTaskModule = getModule(ITaskModule::class.java)

    /**
     * These are created along with the view model, not lazily, so all four exist before any load
     * starts.
     */
    val contentValue = MutableLiveData<List<InputBean>>()
    val listClient = MutableLiveData<List<ClientTaskBean>>()
    val listTask = MutableLiveData<List<ClientTaskBean>>()
    val listBusiness = MutableLiveData<List<KeyValueBean>>()

    /**
     * A null order gives rows with null value and keyStr, and right and click set true, because a
     * missing isFromTask counts as false.
     */
    override fun initContent(order: InputOrderBean?) {
        val list = ArrayList<InputBean>()
        // index matches the row's position in the list, 0 to 2, which lets a row be matched back
        // to its place.
        list.add(InputBean().apply {
            this.index = 0
            tag = "客户名称"
            value = order?.clientName
            keyStr = order?.clientId
            hint = "请选择客户"
            star = true
            // Example: isFromTask true gives right and click false; false or null gives true for
            // both.
            right = !(order?.isFromTask ?: false)
            click = !(order?.isFromTask ?: false)
        })
        list.add(InputBean().apply {
            this.index = 1
            tag = "关联任务"
            value = order?.task?.name
            keyStr = order?.task?.id
            hint = "请选择关联的任务"
            star = false
            right = !(order?.isFromTask ?: false)
            click = !(order?.isFromTask ?: false)
        })
        list.add(InputBean().apply {
            this.index = 2
            tag = "业务类型"
            value = order?.businessName
            keyStr = order?.businessId
            hint = "请选择业务类型"
            click = StringUtil.isBlank(order?.task?.id)
            star = true
            right = !(order?.isFromTask ?: false)
            // This assignment is the one that stays, so click depends only on isFromTask and not
            // on whether a task id is present.
            click = !(order?.isFromTask ?: false)
        })
        // Each call builds a new list and replaces the last one; values set on the previous beans
        // are not carried over.
        contentValue.value = list

    }

    /**
     * Only clientList of the prepare response is used here; a response without it counts as a
     * failure.
     */
    override fun getPrepareData() {
        mModule.getOrderPrepareData()
                .enqueue(object : ModuleCallback<BaseResponse<OrderPrepareBean>>() {
                    override fun onSuccess(t: BaseResponse<OrderPrepareBean>) {
                        if (t.data?.clientList != null) {
                            listClient.value = t.data!!.clientList!!
                        } else
                            toastValue.value = "加载出错了"
                    }

                    override fun onError(status: Int, message: String) {
                        toastValue.value = message
                    }
                })
    }

    /**
     * The client id is passed on unchanged, and the task list it returns replaces listTask as a
     * whole, so tasks from an earlier client do not linger.
     */
    override fun getTask(clientId: String) {
        mTaskModule.listByClient(clientId)
                .enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<ClientTaskBean>>>() {
                    override fun onSuccess(t: BaseResponse<ReturnDataBean<ClientTaskBean>>) {
                        if (t.data?.list != null)
                            listTask.value = t.data!!.list!!
                        else
                            toastValue.value = "加载出错了"
                    }

                    override fun onError(status: Int, message: String) {
                        toastValue.value = message
                    }

                })
    }

    /**
     * Same pattern as the other loads: a list replaces listBusiness, and a missing list or an
     * error sends a message to toastValue.
     */
    override fun getBusinessType() {
        mCommonModule.getBusinessType().enqueue(object : ModuleCallback<BaseResponse<ReturnDataBean<KeyValueBean>>>() {
            override fun onSuccess(t: BaseResponse<ReturnDataBean<KeyValueBean>>) {
                if (t.data?.list != null)
                    listBusiness.value = t.data!!.list!!
                else
                    toastValue.value = "加载出错了"
            }

            override fun onError(status: Int, message: String) {
                toastValue.value = message
            }

        })
    }
}
