/*
 * Operations of the add-task view model: fill the form, load option lists and submit.
 */
package com.vellario.client.ui.task.viewmodel

import com.vellario.common.beans.SubmitTaskBean
import com.vellario.common.beans.TaskBean

interface IAddTaskVM {
    fun initContent(info: TaskBean?)
    fun loadDetail(id: String)
    fun loadBusiness()
    fun loadGoodsType()
    fun loadGoodsUnit()
    fun submit(submit: SubmitTaskBean)
}
