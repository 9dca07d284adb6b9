/*
 * Carries one service phone number, which is null until set.
 */
package com.vellario.common.beans

class ServiceTelBean {
    var serviceTel: String? = null
}
