/*
 * Sole operation of the task-detail view model: load its data.
 */
package com.vellario.client.ui.task.viewmodel

interface ITaskDetailVM {
    fun loadData()
}
