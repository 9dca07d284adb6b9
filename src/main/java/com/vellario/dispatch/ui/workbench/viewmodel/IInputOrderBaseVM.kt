package com.vellario.dispatch.ui.workbench.viewmodel

import com.vellario.common.beans.InputOrderBean

/**
 * View model contract for order input: preparation data, content from an optional order, a
 * client's task, and business type.
 */
interface IInputOrderBaseVM {
    fun getPrepareData()

    fun initContent(order: InputOrderBean?)

    fun getTask(clientId: String)

    fun getBusinessType()
}
