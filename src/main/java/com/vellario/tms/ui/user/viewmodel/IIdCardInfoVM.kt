package com.vellario.tms.ui.user.viewmodel

/**
识别身份证信息
 */
interface IIdCardInfoVM{
    /**
     * 获取身份证信息
     */
    fun getIdCardInfo()
}
