/*
 * Contract for a view model that fetches driver-license information on request.
 */
package com.vellario.tms.ui.user.viewmodel

interface IDriverInfoVM{
    /**
    获取驾驶证信息
     */
    fun getDriverInfo()
}
