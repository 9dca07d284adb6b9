/*
 * Contract for the profile view model: load user, log out, upload avatar, reselect.
 */
package com.vellario.staff.ui.mine.viewmodel

interface IMineVM {
    fun loadData()
    fun logout()
    fun uploadUserHead(file:String)
    fun selectReceive()
}
