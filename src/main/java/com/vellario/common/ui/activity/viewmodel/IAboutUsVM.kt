package com.vellario.common.ui.activity.viewmodel

/**
 * Returns nothing. AboutUsVMImpl reports the outcome through its newVersion LiveData.
 */
interface IAboutUsVM {
    /**
     * 获取最新版本
     * @param version Int
     */
    fun checkNewVersion(version: Int)
}
