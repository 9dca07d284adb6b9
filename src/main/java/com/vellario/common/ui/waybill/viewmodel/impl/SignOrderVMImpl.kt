/*
 * Implements ISignOrderVM with no members beyond those of BaseViewModel.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.ui.waybill.viewmodel.ISignOrderVM

class SignOrderVMImpl : BaseViewModel(), ISignOrderVM {
}
