/*
 * Implements the empty INavigateVM contract on BaseViewModel and adds no members of its own.
 */
package com.vellario.tms.ui.waybill.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.waybill.viewmodel.INavigateVM

class NavigateVMImpl : BaseViewModel(), INavigateVM
