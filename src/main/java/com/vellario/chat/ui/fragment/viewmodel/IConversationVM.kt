/*
 * Contract for a view model that loads conversation data on request.
 */
package com.vellario.chat.ui.fragment.viewmodel

interface IConversationVM {
    fun loadData()
}
