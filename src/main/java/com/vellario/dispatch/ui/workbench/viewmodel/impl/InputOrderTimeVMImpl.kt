/*
 * Builds the fixed four-row form of order time fields and publishes it through contentValue. Every
 * row starts with an empty value and has star and right set true, and its index matches its
 * position in the list.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.beans.InputBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.dispatch.ui.workbench.viewmodel.IInputOrderTimeVM

class InputOrderTimeVMImpl : BaseViewModel(), IInputOrderTimeVM {

    /**
     * Declared var, so an observer attached to the old instance would miss values if another
     * LiveData were assigned here.
     */
    var contentValue = MutableLiveData<List<InputBean>>()
    /**
     * Each call replaces the list with fresh empty rows; values set on the previous beans are not
     * carried over.
     */
    override fun initContent() {
        val list = ArrayList<InputBean>()
        list.add(InputBean().apply {
            this.index = 0
            tag = "客户下单时间"
            value = ""
            hint = "请选择客户下单时间"
            star = true
            right = true
        })
        list.add(InputBean().apply {
            this.index = 1
            tag = "提货时间要求"
            value = ""
            hint = "请选择提货时间要求"
            star = true
            right = true
        })
        list.add(InputBean().apply {
            this.index = 2
            tag = "到达时间要求"
            value = ""
            hint = "请选择到达时间要求"
            star = true
            right = true
        })
        list.add(InputBean().apply {
            this.index = 3
            tag = "回单时间要求"
            value = ""
            hint = "请选择回单时间要求"
            star = true
            right = true
        })

        contentValue.value = list
    }
}
