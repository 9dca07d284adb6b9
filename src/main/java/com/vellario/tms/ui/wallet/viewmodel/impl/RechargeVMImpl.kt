/*
 * Empty view model joining BaseViewModel with the IRechargeVM interface.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.wallet.viewmodel.IRechargeVM

class RechargeVMImpl : BaseViewModel(), IRechargeVM {
}
