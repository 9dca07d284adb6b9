/*
 * Declares uploading a picture tagged by an integer code, loading the current data and submitting
 * all validity dates and image ids in one call.
 */
package com.vellario.tms.ui.mine.viewmodel

interface IUpdateCarInfoVM {
    fun uploadPic(code: Int, path: String)
    fun submit(
        validityDate: String,
        leftImg: String,
        rightImg: String,
        icValidityDate: String,
        icImgId: String,
        guaValidityDate: String,
        guaLeftImgId: String,
        guaRightImgId: String
    )

    fun loadData()
}
