/*
 * Callback reporting a chosen province, city and district, each nullable, or a cancel.
 */
package com.vellario.common.widgets.pop.area

import com.vellario.common.beans.AreaBean

interface OnCityItemClickListener {
    // item 点击事件
    fun onSelect(province: AreaBean?, city: AreaBean?, district: AreaBean?)

    // 取消事件
    fun onCancel()
}
