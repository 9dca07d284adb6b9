/*
 * Declares tab switching, chat login and mapping a tab to its start position.
 */
package com.vellario.tms.ui.main.viewmodel

interface IMainVM {
    fun switchTab(index: Int, isDriver: Boolean)

    fun loginIM()

    fun getStartIndex(tab: Int, isDriver: Boolean): Int
}
