/*
 * Declares a single callback taking a rotation value and the previous one.
 */
package com.vellario.common.listener

interface OnScreenOrientationChangeListener {
    fun screenOrientationChange(rotation: Int, last: Int)
}
