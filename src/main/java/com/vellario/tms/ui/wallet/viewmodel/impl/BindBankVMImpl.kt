/*
 * Builds a fixed list of three InputBean rows (card holder, bank, card number) in that order and
 * posts it once to contentValue when initContent runs. No row is starred, and only the bank row
 * has isRight set.
 */
package com.vellario.tms.ui.wallet.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.vellario.common.beans.InputBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.ui.wallet.viewmodel.IBindBankVM

class BindBankVMImpl : BaseViewModel(), IBindBankVM {

    val contentValue = MutableLiveData<List<InputBean>>()

    override fun initContent() {
        val list = ArrayList<InputBean>()
        var bean = InputBean()
        bean.tag = "持卡人"
        bean.value = "张三"
        bean.isStar = false
        bean.isRight = false
        list.add(bean)

        bean = InputBean()
        bean.tag = "银行"
        bean.value = "中国建设银行"
        bean.isStar = false
        // The bank row is the only one of the three with isRight true.
        bean.isRight = true
        list.add(bean)

        bean = InputBean()
        bean.tag = "卡号"
        bean.value = "622200000000000000"
        bean.isStar = false
        bean.isRight = false
        list.add(bean)

        contentValue.value = list
    }

}
