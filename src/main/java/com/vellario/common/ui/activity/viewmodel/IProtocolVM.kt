/*
 * Declares getProtocol, which ProtocolVMImpl implements using its current type.
 */
package com.vellario.common.ui.activity.viewmodel

interface IProtocolVM {

    fun getProtocol()



}
