/*
 * Declares the single loadData call of the car-length selection view model.
 */
package com.vellario.tms.ui.mine.viewmodel

interface ISelectCarLengthVM {
    fun loadData()
}
