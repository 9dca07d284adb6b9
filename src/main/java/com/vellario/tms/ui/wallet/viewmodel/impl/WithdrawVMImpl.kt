/*
 * Empty view model joining BaseViewModel with the IWithdrawVM interface.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.wallet.viewmodel.IWithdrawVM

class WithdrawVMImpl : BaseViewModel(), IWithdrawVM {
}
