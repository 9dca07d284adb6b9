/*
 * Binds BaseViewModel to ISelectUserTypeVM, adding no members of its own.
 */
package com.vellario.tms.ui.user.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.user.viewmodel.ISelectUserTypeVM

class SelectUserTypeVMImpl : BaseViewModel(), ISelectUserTypeVM
