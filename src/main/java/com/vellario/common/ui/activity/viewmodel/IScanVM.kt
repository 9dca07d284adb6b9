/*
 * Declares no members; ScanVMImpl implements it together with BaseViewModel.
 */
package com.vellario.common.ui.activity.viewmodel

interface IScanVM {
}
