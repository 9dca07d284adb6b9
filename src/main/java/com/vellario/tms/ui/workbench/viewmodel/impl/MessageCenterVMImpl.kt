/*
 * Implements the empty interface and adds no members beyond what BaseViewModel supplies.
 */
package com.vellario.tms.ui.workbench.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.workbench.viewmodel.IMessageCenterVM

class MessageCenterVMImpl : BaseViewModel(), IMessageCenterVM
