/*
 * Target of formDataObj: a log id, a result count and one nested result.
 */
package com.vellario.common.beans

class DriverLicenseFormBean {
    var log_id: String? = null
    var words_result_num: Int = 0
    var words_result: DriverLicenseResultBean? = null
}
