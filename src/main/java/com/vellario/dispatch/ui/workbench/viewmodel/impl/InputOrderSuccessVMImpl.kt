/*
 * Declares IInputOrderSuccessVM on top of BaseViewModel and adds no members of its own.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.dispatch.ui.workbench.viewmodel.IInputOrderSuccessVM

class InputOrderSuccessVMImpl : BaseViewModel(), IInputOrderSuccessVM
