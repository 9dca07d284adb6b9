/*
 * Declares no members; MessageCenterVMImpl implements it alongside BaseViewModel.
 */
package com.vellario.common.ui.activity.viewmodel

interface IMessageCenterVM {
}
