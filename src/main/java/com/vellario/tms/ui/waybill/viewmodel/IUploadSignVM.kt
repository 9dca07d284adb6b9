/*
 * Declares a contract with one parameterless method for loading data.
 */
package com.vellario.tms.ui.waybill.viewmodel

interface IUploadSignVM {

    /**
     * desc: 加载数据
     */
    fun loadData()
}
