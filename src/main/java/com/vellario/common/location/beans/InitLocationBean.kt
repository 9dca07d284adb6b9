/*
 * Mutable holder for four nullable initialization strings, each null until set.
 */
package com.vellario.common.location.beans

class InitLocationBean {
    var appId: String? = null
    var appSecurity: String? = null
    var enterpriseSenderCode: String? = null
    var randomPublicKey: String? = null
}
