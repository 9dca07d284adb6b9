/*
 * Binds BaseViewModel to IQrCodeVM, adding no members of its own.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.user.viewmodel.IQrCodeVM

class QrCodeVMImpl : BaseViewModel(), IQrCodeVM
