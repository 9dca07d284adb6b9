/*
 * View model contract for task detail with one load call.
 */
package com.vellario.dispatch.ui.task.viewmodel

interface ITaskDetailVM {

    fun loadData()
}
