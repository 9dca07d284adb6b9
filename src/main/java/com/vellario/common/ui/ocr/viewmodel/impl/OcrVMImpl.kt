/*
 * Provides the view model that OcrCameraActivity names in initViewModel; it adds nothing to
 * BaseViewModel or IOcrVM.
 */
package com.vellario.common.ui.ocr.viewmodel.impl

import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.ui.ocr.viewmodel.IOcrVM

class OcrVMImpl : BaseViewModel(), IOcrVM
