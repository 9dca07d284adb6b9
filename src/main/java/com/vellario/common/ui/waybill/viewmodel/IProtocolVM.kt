/*
 * Declares two no-argument calls, getProtocol and confirm, whose behavior implementers define.
 */
package com.vellario.common.ui.waybill.viewmodel

interface IProtocolVM {
    fun getProtocol()

    fun confirm()
}
