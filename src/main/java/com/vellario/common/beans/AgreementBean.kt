/*
 * Holds an agreement's text in a single nullable string that stays null until it is set.
 */
package com.vellario.common.beans

class AgreementBean {
    var agreement: String? = null
}
