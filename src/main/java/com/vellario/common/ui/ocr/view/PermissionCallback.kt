package com.vellario.common.ui.ocr.view

/**
 * 相机没有权限时的回调：由页面去申请权限，返回 true 表示已经有了权限
 */
interface PermissionCallback {
    fun onRequestPermission(): Boolean
}
