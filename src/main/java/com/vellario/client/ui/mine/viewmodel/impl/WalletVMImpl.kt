/*
 * Empty wallet view model with only BaseViewModel's inherited behaviour.
 */
package com.vellario.client.ui.mine.viewmodel.impl

import com.vellario.client.ui.mine.viewmodel.IWalletVM
import com.vellario.common.compatible.BaseViewModel

class WalletVMImpl : BaseViewModel(), IWalletVM {
}
