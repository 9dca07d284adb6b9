/*
 * Contract to fill an ID-card confirmation screen from a bean and then submit it.
 */
package com.vellario.tms.ui.user.viewmodel

import com.vellario.common.beans.SubmitIdCardBean

interface IIdCardConfirmVM{
    //初始化数据
    fun initContent(result:SubmitIdCardBean?)
    //提交
    fun submit(bean: SubmitIdCardBean)
}
