/*
 * View model for the dispatch success screen; it adds no members of its own.
 */
package com.vellario.dispatch.ui.order.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.dispatch.ui.order.viewmodel.IDispatchSuccessVM

class DispatchSuccessVMImpl : BaseViewModel(), IDispatchSuccessVM
