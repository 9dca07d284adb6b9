/*
 * Publishes a fixed list of three tab titles to indicator when initIndicator is called; nothing is
 * fetched remotely.
 */
package com.vellario.tms.ui.workbench.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.workbench.viewmodel.IInquiryPriceVM

class InquiryPriceVMImpl : BaseViewModel(), IInquiryPriceVM {

    val indicator = MutableLiveData<List<String>>()

    override fun initIndicator() {
        indicator.value = ArrayList<String>().apply {
            add("待报价")
            add("已报价")
            add("已结束")
        }
    }

}
