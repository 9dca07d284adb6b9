/*
 * Declares an empty view-model interface with no members, which OcrVMImpl implements.
 */
package com.vellario.common.ui.ocr.viewmodel

interface IOcrVM
