/*
 * Declares paged message loading, where the flag chooses restart or next page.
 */
package com.vellario.common.ui.fragment.viewmodel

interface IMessageVM {
    fun loadData(isRefresh: Boolean)
}
