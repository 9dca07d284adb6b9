/*
 * Contract for the Mine screen's view model: profile, logout, avatar upload and switching.
 */
package com.vellario.receive.ui.mine.viewmodel

interface IMineVM {
    fun loadData()
    fun logout()
    fun uploadUserHead(file :String)
    fun selectSend()
}
