/*
 * Adds nothing to BaseViewModel; it only implements the empty IScanVM interface.
 */
package com.vellario.common.ui.activity.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.ui.activity.viewmodel.IScanVM

class ScanVMImpl : BaseViewModel(), IScanVM {
}
