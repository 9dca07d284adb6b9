/*
 * Pairs a travel-time string with a list of map points.
 */
package com.vellario.common.beans

class TrackMapBean {
    var travelTime: String? = null
    var list: List<MapBean>? = null
}
