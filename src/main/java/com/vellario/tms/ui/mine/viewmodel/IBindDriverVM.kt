/*
 * Declares adding one blank driver entry and binding a whole list of drivers in one call.
 */
package com.vellario.tms.ui.mine.viewmodel

import com.vellario.common.beans.BindDriverBean

interface IBindDriverVM {
    fun addEmptyDriver()
    fun bindDriver(list: MutableList<BindDriverBean>)
}
