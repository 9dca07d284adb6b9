/*
 * Declares LocationNet as an empty deprecated class with no members or behaviour.
 */
package com.vellario.common.location

@Deprecated(message = "废弃sdk-1.0.0方法")
class LocationNet
