/*
 * Groups a vehicle insurance policy's insurer, amount, validity period and uploaded files.
 */
package com.vellario.common.beans

class CarInsuranceBean {
    //保险公司
    var insuredCompany: String? = null
    //保险金额
    var insuredAmount: String? = null
    //有效期限
    var insuredDate: String? = null
    //车险文件
    var list: List<UploadFileBean>? = null
}
