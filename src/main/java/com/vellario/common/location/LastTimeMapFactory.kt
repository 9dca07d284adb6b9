package com.vellario.common.location

/** Creates an empty map for the last-time records. */
internal object LastTimeMapFactory : () -> HashMap<String, Long> {
    /**
     * Every call returns a new empty map with zero initial capacity.
     */
    override fun invoke(): HashMap<String, Long> = HashMap(0)
}
