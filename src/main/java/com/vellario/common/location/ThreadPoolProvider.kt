/*
 * Each invoke builds a separate fixed pool of ten threads rather than returning a shared one.
 */
package com.vellario.common.location

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal object ThreadPoolProvider : () -> ExecutorService {
    override fun invoke(): ExecutorService = Executors.newFixedThreadPool(10)
}
