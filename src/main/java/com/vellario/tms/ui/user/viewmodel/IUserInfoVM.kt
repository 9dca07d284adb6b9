/*
 * Contract for uploading an avatar taken with the camera, given as a String.
 */
package com.vellario.tms.ui.user.viewmodel

interface IUserInfoVM{
    /**
     * 上传拍照所得头像
     */
    fun uploadUserHead(file: String)
}
