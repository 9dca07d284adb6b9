/*
 * Four optional string lists, where null means unset rather than empty.
 */
package com.vellario.common.beans

class SubsidyBean {

    var add: List<String>? = null
    var subtract: List<String>? = null
    var other_add: List<String>? = null
    var other_subtract: List<String>? = null
}
