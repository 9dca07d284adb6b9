/*
 * Declares an empty view-model interface that has no members.
 */
package com.vellario.common.ui.ocr.viewmodel

interface ISelectPictureVM
