/*
 * Mutable holder for an encrypted code and encrypted content, both null until set.
 */
package com.vellario.common.location.beans

class InitLocationResBean {
    var encryptedCode: String? = null
    var encryptedContent: String? = null
}
