/*
 * Contract for a view model initialised from an optional BillCollectVOBean.
 */
package com.vellario.tms.ui.bill.viewmodel

import com.vellario.common.beans.BillCollectVOBean

interface IInfoVM {

    fun initData(info: BillCollectVOBean?)

}
