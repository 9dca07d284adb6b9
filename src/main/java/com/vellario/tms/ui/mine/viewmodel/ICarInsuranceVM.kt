/*
 * Declares picture upload, loading and submit for a car's insurance, with images passed as one
 * string.
 */
package com.vellario.tms.ui.mine.viewmodel

interface ICarInsuranceVM {
    fun uploadPictures(list: MutableList<String>)
    fun getInsurance()
    fun submit(money: String, date: String, company: String, images: String)
}
