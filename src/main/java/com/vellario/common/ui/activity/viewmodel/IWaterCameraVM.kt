/*
 * Declares no members; WaterCameraVMImpl implements it alongside BaseViewModel.
 */
package com.vellario.common.ui.activity.viewmodel

interface IWaterCameraVM {
}
