/*
 * Task list view model contract for paged loading and per-id task actions.
 */
package com.vellario.dispatch.ui.task.viewmodel

interface ITaskVM{

    fun loadClient()

    fun loadData(isPush: Boolean)

    fun deleteTask(id: String)

    fun finishTask(id: String)

    fun cancelTask(id: String)
}
