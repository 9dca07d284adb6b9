/*
 * Declares a contract for uploading a batch of pictures given as strings.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface IInputPickUpVM {

    /**
     * desc: 批量上传图片
     */
    fun uploadPictures(list: List<String>)
}
