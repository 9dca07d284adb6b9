package com.vellario.dispatch.ui.workbench.viewmodel

/**
 * View model contract that loads the goods type and goods unit lists.
 */
interface IInputOrderAddressVM {
    fun loadGoodsType()

    fun loadGoodsUnit()
}
