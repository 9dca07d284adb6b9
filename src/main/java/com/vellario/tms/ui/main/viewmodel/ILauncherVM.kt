/*
 * Declares the launcher's version check, user-info load and service-phone fetch.
 */
package com.vellario.tms.ui.main.viewmodel

interface ILauncherVM {
    fun checkNewVersion(version: Int)

    fun loadUserInfo()

    fun getServiceTel()
}
