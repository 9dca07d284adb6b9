/*
 * Task view model operations: initialise status and release date, load data, cancel or delete by
 * id.
 */
package com.vellario.client.ui.task.viewmodel

interface ITaskVM {
    fun initStatus()
    fun initReleaseDate()
    fun loadData(isPush: Boolean)
    fun cancelTask(id: String)
    fun deleteTask(id: String)
}
