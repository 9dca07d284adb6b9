/*
 * Contract for asking the main screen to switch bottom tabs.
 */
package com.vellario.client.ui.main.viewmodel

interface IClientMainVM {
    fun switchTab(index: Int)
}
