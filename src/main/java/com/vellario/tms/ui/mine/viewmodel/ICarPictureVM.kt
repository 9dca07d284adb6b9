/*
 * Declares uploading car pictures, loading the stored ones and submitting images as one string.
 */
package com.vellario.tms.ui.mine.viewmodel

interface ICarPictureVM {
    fun uploadPictures(list: MutableList<String>)
    fun getPicture()
    fun submit(images: String)
}
