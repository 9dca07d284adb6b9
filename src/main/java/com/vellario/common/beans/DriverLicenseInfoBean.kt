/*
 * Holds the licence details read back for one driver: identity fields, licence class, first issue
 * date and the validity range. Every field is a nullable string.
 */
package com.vellario.common.beans

/**
 * 司机驾驶证信息
 */
class DriverLicenseInfoBean {
    var driverId: String? = null               //司机ID
    var name: String? = null                   //姓名
    var idCard: String? = null                 //身份证号
    var gender: String? = null                 //性别
    var address: String? = null                //住址
    var birthDate: String? = null              //出生日期
    var driverClass: String? = null            //准驾车型
    var driverIssueDate: String? = null        //初次领证日期
    var driverValiBeginDate: String? = null    //有效期限开始日期
    var driverValiEndDate: String? = null      //有效期限结束日期
}
