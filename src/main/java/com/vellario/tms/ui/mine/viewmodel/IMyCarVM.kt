/*
 * Declares loading data and unbinding one entry, named by a string id.
 */
package com.vellario.tms.ui.mine.viewmodel

interface IMyCarVM {
    fun loadData()
    fun unBind(id: String)
}
