/*
 * Pairs a list of route strings with a list of frequently used provinces.
 */
package com.vellario.common.beans

class BookPathBean {
    var routeList: List<String>? = null
    var list: List<OftenProvinceBean>? = null
}
