/*
 * Empty BaseViewModel subclass that implements no interface from this package.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel

class WalletAgreementVMImpl : BaseViewModel() {
}
