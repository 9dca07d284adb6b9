/*
 * Empty view model for QR scanning, built on BaseViewModel.
 */
package com.vellario.receive.ui.mine.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.receive.ui.mine.viewmodel.IScanQrCodeVM

class ScanQrCodeVMImpl : BaseViewModel(), IScanQrCodeVM {
}
