/*
 * Supplies a new TmsLocation.SdkV2 instance on each invoke.
 */
package com.vellario.common.location

internal object SdkV2Provider : () -> TmsLocation.SdkV2 {
    override fun invoke(): TmsLocation.SdkV2 = TmsLocation.SdkV2()

}
