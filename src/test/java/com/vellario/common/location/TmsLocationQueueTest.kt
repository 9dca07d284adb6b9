/*
 * Checks TmsLocation's queue of waybills reported to the provincial platform. It uses
 * LocationOpenApi and AMapLocationClient from the test classpath and a TestScheduler in place of
 * RxJava's computation scheduler. setUp readies the singleton, authorizes with LocationOpenApi
 * again and fixes the AMap position. Tests then move timers on with clock.advanceTimeBy and wait
 * on the main looper with idleMainUntil. tearDown stops location reporting and resets the RxJava
 * plugins.
 */
package com.vellario.common.location

import android.os.Handler
import android.os.Looper
import com.amap.api.location.AMapLocationClient
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.tencent.mmkv.MMKV
import com.vellario.common.R
import com.vellario.common.base.BaseApplication
import com.vellario.common.beans.WaybillDto
import com.vellario.testing.idleMainUntil
import com.vellario.testing.stopLocationReporting
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/**
 * 省部平台定位上报：开启的运单进入待发送队列并按时重发；应用重启后仍在途的运单继续发送，已不在途的结束
 */
@RunWith(RobolectricTestRunner::class)
class TmsLocationQueueTest {

    /**
     * Time on this scheduler moves only when advanceTimeBy is called.
     */
    private val clock = TestScheduler()
    // TmsLocation 是进程内单例，5 秒内不重复上报同一运单，所以每个用例用自己的运单号
    private val location get() = TmsLocation.instance

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        BaseApplication.mApplication = app as BaseApplication
        MMKV.initialize(app)
        // Every computation-scheduler timer created from here on runs on clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // 上一个用例的后台回调可能又启动了计时器，先停掉，之后的计时器走本用例的时钟
        location.onLogout()
        // Points the singleton's handler at the main looper, so its posts run while idleMainUntil
        // steps that looper.
        location.mMainHandler = Handler(Looper.getMainLooper())
        // TmsLocation 是单例，它记得两小时内授权过；平台替身每个用例清空后也要重新授权
        LocationOpenApi.reset()
        platform { LocationOpenApi.auth(null, "id", "sec", "code", "release", it) }
        // Fixes the position that AMapLocationClient reports.
        AMapLocationClient.setPosition(23.1248, 113.3612, null)
    }

    @After
    fun tearDown() {
        stopLocationReporting()
        // Gives later tests RxJava's normal schedulers back.
        RxJavaPlugins.reset()
    }

    private fun note(waybill: String, serial: String) = ShippingNoteInfo().apply {
        shippingNoteNumber = waybill
        serialNumber = serial
        vehicleNumber = "粤A12345"
        driverName = "张三"
    }

    /**
     * Keys each sent position as waybill_serial, such as YD101_1; as a set, repeated sends of one
     * note count once.
     */
    private fun sentWaybills() = LocationOpenApi.sentPositions().map { "${it.shippingNoteNumber}_${it.serialNumber}" }.toSet()

    /** 直接调用平台替身并等它回答 */
    private fun platform(call: (OnResultListener) -> Unit) {
        var done = false
        call(object : OnResultListener {
            override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                done = true
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) = throw AssertionError(errorMsg)
        })
        // Steps the main looper until onSuccess has set done; onFailure fails the test.
        idleMainUntil { done }
    }

    @Test
    fun startedWaybillIsQueuedAndSentWhenDue() {
        // Sets LocationOpenApi's interval to 1 before the waybill is started.
        LocationOpenApi.setInterval(1L)
        val notes = listOf(note("YD101", "1"), note("YD101", "2"))
        var started: MutableList<ShippingNoteInfo>? = null
        // 与提货页一样：先授权，开启成功后把运单放进待发送队列
        location.auth("提货", object : OnResultListener {
            override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                location.start("YD101", "粤A12345", "张三", null, notes, object : OnResultListener {
                    override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
                        started = list
                        location.addToQueue(notes, list)
                    }

                    override fun onFailure(errorCode: String?, errorMsg: String?) = throw AssertionError(errorMsg)
                })
            }

            override fun onFailure(errorCode: String?, errorMsg: String?) = throw AssertionError(errorMsg)
        })
        // Waits for the start to succeed and for the cache to hold one entry per note.
        idleMainUntil { started != null && location.getCache().size == 2 }
        // 首次计时：上报时间（间隔 + 2 秒）未到，不发送
        clock.advanceTimeBy(0, TimeUnit.SECONDS)
        idleMainUntil { true }
        assertEquals(emptySet<String>(), sentWaybills())

        // Real time must pass as well: the 2100 ms sleep outlasts the extra 2 seconds in the due
        // time, and advancing the clock 10 s then fires the timer.
        Thread.sleep(2100)
        clock.advanceTimeBy(10, TimeUnit.SECONDS)
        idleMainUntil { sentWaybills().size == 2 }
        assertEquals(setOf("YD101_1", "YD101_2"), sentWaybills())
    }

    @Test
    fun afterRestartWaybillsStillInTransitAreResentAndOthersStopped() {
        // 平台上两张运单都已开启（提货时 start 成功），本地缓存了它们的上报记录
        platform { LocationOpenApi.start(null, "粤A12345", "张三", null, arrayOf(note("YD001", "1"), note("YD002", "1")), it) }
        // Cached one second ago with a 60 000 ms interval.
        val past = System.currentTimeMillis() - 1000
        listOf(note("YD001", "1"), note("YD002", "1")).forEach {
            location.updateCache(com.vellario.common.beans.ShippingNoteInfoSub().apply {
                shippingNoteNumber = it.shippingNoteNumber
                serialNumber = it.serialNumber
                vehicleNumber = it.vehicleNumber
                driverName = it.driverName
                interval = 60_000L
                timestamp = past
            })
        }

        // Only YD001 is passed as still in transit.
        location.onContinueSendingAfterAppStart(listOf(WaybillDto(wayBillNo = "YD001")))

        idleMainUntil { sentWaybills().isNotEmpty() && LocationOpenApi.shipments().size == 1 }
        // Only YD001 is sent again; YD002 is no longer a platform shipment and is dropped from the
        // cache.
        assertEquals(setOf("YD001_1"), sentWaybills())
        assertEquals(listOf("YD001"), LocationOpenApi.shipments().map { it.shippingNoteNumber })
        assertEquals(listOf("YD001"), location.getCache().map { it.shippingNoteNumber })
    }
}
