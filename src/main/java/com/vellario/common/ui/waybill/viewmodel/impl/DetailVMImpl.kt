/*
 * Empty view model implementing IDetailVM that adds nothing beyond BaseViewModel.
 */
package com.vellario.common.ui.waybill.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.ui.waybill.viewmodel.IDetailVM

class DetailVMImpl: BaseViewModel(), IDetailVM {



}
