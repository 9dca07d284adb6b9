package com.vellario.dispatch.beans

import com.vellario.common.beans.KeyValueBean
import com.vellario.common.enums.SubsidyType

/**
 * 功能描述:提交补贴数据
 */
class InputSubsidyBean {

    /**
     * 补贴类型名
     */
    var typeName:String? = null;

    /**
     * 补贴类型
     * @see SubsidyType
     */
    var type:Int = SubsidyType.OTHER.key;

    /**
     * 项目名称
     */
    var projectName:String? = null;

    /**
     * 补贴金额
     */
    var money:Double = 0.0;

    /**
     * 备注
     */
    var remark:String? = null;

    /**
     * 可选择的补贴类型
     */
    var listType:MutableList<KeyValueBean> = ArrayList();

    /**
     * 可选的直接增值补贴
     */
    var listSubsidy:List<String> = ArrayList();
    /**
     * 可选的直接扣减
     */
    var listDeduction:List<String> = ArrayList();
    /**
     * 可选的其它增值补贴
     */
    var listOtherAdd:List<String> = ArrayList();
    /**
     * 可选的其他减值补贴
     */
    var listOtherSubtract:List<String> = ArrayList();

}
