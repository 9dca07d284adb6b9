package com.vellario.tms.ui.user.viewmodel

/**
 * 扫描二维码
 */
interface IQrCodeVM{
}
