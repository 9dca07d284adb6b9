/*
 * loadData posts one PageBean with an empty list, marked as the first page with noMore set. This
 * leaves observers with nothing more to load.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.wallet.viewmodel.IMyBankVM
import com.qcloud.qclib.beans.PageBean

class MyBandVMImpl : BaseViewModel(), IMyBankVM {

    val listValue = MutableLiveData<PageBean<String>>()


    override fun loadData() {
        listValue.value = PageBean.builder<String>().isFirstPage(true).noMore(true).list(ArrayList()).build()
    }

}
