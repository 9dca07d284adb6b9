/*
 * Declares no members; WaterCameraResultVMImpl implements it for WaterCameraResultActivity.
 */
package com.vellario.common.ui.activity.viewmodel

interface IWaterCameraResultVM {
}
