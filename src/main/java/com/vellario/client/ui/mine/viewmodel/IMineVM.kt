/*
 * Contract for MineVMImpl covering user loading, logout, and replacing the avatar from a given
 * file.
 */
package com.vellario.client.ui.mine.viewmodel

interface IMineVM {
    fun loadData()

    fun logout()

    fun uploadUserHead(file: String)
}
