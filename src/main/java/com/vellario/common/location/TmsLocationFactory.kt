package com.vellario.common.location

/** Creates the shared [TmsLocation] instance on first access. */
internal object TmsLocationFactory : () -> TmsLocation {
    /**
     * Every call builds a new TmsLocation, so sharing one instance depends on the caller caching
     * the result.
     */
    override fun invoke(): TmsLocation = TmsLocation()
}
