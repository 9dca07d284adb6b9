/*
 * Declares one initData call that hands a WaybillBean and a single ReceiveGoodsInfoBean to the
 * implementer.
 */
package com.vellario.common.ui.waybill.viewmodel

import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.common.beans.WaybillBean

interface IManifestVM {
    fun initData(
        info: WaybillBean,
        item: ReceiveGoodsInfoBean
    )
}
