/*
 * Declares loading data, answering an invite with an integer status and unbinding by id.
 */
package com.vellario.tms.ui.mine.viewmodel

interface IMyCarrierVM {
    fun loadData()
    fun handleInvite(id: String, status: Int)
    fun unBind(id: String)
}
