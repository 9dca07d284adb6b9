/*
 * Extends BaseViewModel without adding any members or behaviour of its own.
 */
package com.vellario.common.ui.ocr.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel

class SelectPictureVMImpl : BaseViewModel()
