/*
 * View model contract for the add-address screen, from area loading to submission.
 */
package com.vellario.dispatch.ui.workbench.viewmodel

import com.vellario.common.beans.InputBean

interface IAddAddressVM {
    fun loadArea()

    fun initContent()

    fun createDistrict(): InputBean

    fun submit()
}
