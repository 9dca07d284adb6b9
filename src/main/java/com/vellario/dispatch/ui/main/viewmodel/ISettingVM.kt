/*
 * Declares the settings screen view model's single logout action.
 */
package com.vellario.dispatch.ui.main.viewmodel

interface ISettingVM {

    fun logout()
}
