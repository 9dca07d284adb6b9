/*
 * Carries a driver's licence submission: personal details, licence class, validity dates, and the
 * ids of the uploaded licence and qualification images rather than the images themselves.
 */
package com.vellario.common.beans

/**
 * 提交司机证件
 */
class SubmitDriverLicenseBean {
    var id: String? = null                             //司机ID
    var name: String? = null                           //姓名
    var idCardNo: String? = null                       //身份证号
    /**
     * Integer code, 1 for male and 0 for female, and it stays 1 when never set.
     */
    var sex: Int = 1                                   //性别 1男 0女
    var tel: String? = null                            //手机号
    var birthday: String? = null                       //出生日期
    var address: String? = null                        //住址
    var driverClass: String? = null                    //准驾车型
    var driverIssueDate: String? = null                //初次领证日期
    var driverValidBeginDate: String? = null           //有效期开始日期
    var driverValidEndDate: String? = null             //有效期结束日期
    var driverCardImage: String? = null                //驾驶证图片ID
    var qualificationCertificate: String? = null       //从业资格证号
    var qualificationCertificateImage: String? = null  //从业资格证图片ID

    /**
     * Used when the submit content is logged.
     */
    override fun toString(): String {
        // Lists every field in declaration order as name=value, and a null field prints as the
        // text null, so an unset tel shows as tel=null.
        return "SubmitDriverLicenseBean(id=$id, name=$name, idCardNo=$idCardNo, sex=$sex, tel=$tel, " +
                "birthday=$birthday, address=$address, driverClass=$driverClass, " +
                "driverIssueDate=$driverIssueDate, driverValidBeginDate=$driverValidBeginDate, " +
                "driverValidEndDate=$driverValidEndDate, driverCardImage=$driverCardImage, " +
                "qualificationCertificate=$qualificationCertificate, " +
                "qualificationCertificateImage=$qualificationCertificateImage)"
    }
}
