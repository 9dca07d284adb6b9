/*
 * Declares one no-argument loadData call whose behavior implementers define.
 */
package com.vellario.common.ui.waybill.viewmodel

interface InfoVM {
    fun loadData()
}
