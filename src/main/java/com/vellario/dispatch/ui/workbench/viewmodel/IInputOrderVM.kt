package com.vellario.dispatch.ui.workbench.viewmodel

import com.vellario.common.beans.TaskBean

/**
 * View model contract that applies a TaskBean and loads an order's detail by id.
 */
interface IInputOrderVM {
    fun initTaskInfo(task: TaskBean)

    fun loadDetail(orderId: String)
}
