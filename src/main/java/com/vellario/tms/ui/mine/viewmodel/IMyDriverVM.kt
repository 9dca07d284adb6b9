/*
 * Declares loading drivers and unbinding one, passed as a whole DriverBean rather than an id.
 */
package com.vellario.tms.ui.mine.viewmodel

import com.vellario.common.beans.DriverBean

interface IMyDriverVM {
    fun loadData()
    fun unBind(bean: DriverBean)
}
