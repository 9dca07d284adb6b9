/*
 * Builds the two tabs of a carrier detail screen, drivers first and then vehicles, both tagged
 * with the same carrier id.
 */
package com.vellario.dispatch.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData

import com.vellario.common.compatible.BaseViewModel
import com.vellario.dispatch.beans.CarrierManagerBean
import com.vellario.dispatch.ui.workbench.viewmodel.ICarrierDetailVM

class CarrierDetailVMImpl : BaseViewModel(),
    ICarrierDetailVM {

    val indicator = MutableLiveData<List<CarrierManagerBean>>()
    var id: String? = null

    /**
     * id is copied when this runs, so set it first. A null id gives both tabs a null id.
     */
    override fun initIndicator() {
        val data = mutableListOf<CarrierManagerBean>()
        var bean = CarrierManagerBean()
        bean.id = id
        bean.name = "司机"
        data.add(bean)
        bean = CarrierManagerBean()
        bean.id = id
        bean.name = "车辆"
        data.add(bean)
        indicator.value = data
    }
}
