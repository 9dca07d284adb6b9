/*
 * Extension that swaps null or empty strings for a default value.
 */
package com.qc.support.ext

/**
 * Whitespace-only text such as " " is not empty, so it is returned unchanged.
 */
fun String?.valid(def: String = ""): String = if (this.isNullOrEmpty()) def else this
