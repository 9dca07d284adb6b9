/*
 * Supplies a new, empty, synchronized Vector of strings on each invoke.
 */
package com.vellario.common.location

import java.util.Vector

internal object ToBeSentKeyProvider : () -> Vector<String> {

    override fun invoke(): Vector<String> = Vector(0)
}
