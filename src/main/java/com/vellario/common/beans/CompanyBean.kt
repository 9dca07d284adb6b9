/*
 * Wraps a single client company's info in one nullable field.
 */
package com.vellario.common.beans

/**
 * 公司对象
 */
class CompanyBean {
    var client: CompanyInfoBean? = null
}
