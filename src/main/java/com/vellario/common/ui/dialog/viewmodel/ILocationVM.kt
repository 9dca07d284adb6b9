/*
 * Contract for a sign call with address and image, plus picture upload.
 */
package com.vellario.common.ui.dialog.viewmodel

interface ILocationVM {

    fun sign(type: Int, id: String, address: String, image: String)

    fun uploadPicture(file: String)

}
