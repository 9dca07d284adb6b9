/*
 * Empty view model implementing ICheckExampleVM that adds nothing beyond what BaseViewModel
 * provides.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.ui.waybill.viewmodel.ICheckExampleVM

class CheckExampleVMImpl: BaseViewModel(), ICheckExampleVM {



}
