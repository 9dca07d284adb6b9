package com.vellario.testing

import android.os.Looper
import com.vellario.common.location.TmsLocation
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ThreadPoolExecutor

/**
 * Runs the paused main looper until [done] holds: results come from IO threads and are posted to
 * the main thread.
 */
fun idleMainUntil(timeoutMs: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting on the main looper" }
        Thread.sleep(10)
    }
}

/**
 * Stops the freight-platform reporting that a test started: TmsLocation is one for the whole test JVM,
 * and a send still in hand queues its waybill again when it ends and starts the timer again, which
 * would then report (and be answered -400) in a later test. So the timer stops, the work in hand ends
 * (the platform answers on the main thread, the app goes on in its pool), then what it started stops.
 */
fun stopLocationReporting() {
    val location = TmsLocation.instance
    val pool = location.myThreadPool as ThreadPoolExecutor
    location.onLogout()
    idleMainUntil { pool.activeCount == 0 && pool.queue.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle }
    location.onLogout()
}
