package com.vellario.tms.ui.user.viewmodel

/**
 * save takes five positional strings; keep the argument order matching the parameter docs.
 */
interface IInputBankVM{
    /**
    加载银行列表
     */
    fun loadBank()

    /**
    保存银行卡信息
     * @param cardHolder:持卡人
     * @param bankId:收款方式id
     * @param bankName:收款方式名称
     * @param openBank:开户行
     * @param cardNo:银行卡号
     */
    fun save(cardHolder:String,bankId:String,bankName:String,openBank:String,cardNo:String)
}
