package com.vellario.tms.ui.waybill

import android.app.Activity
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.vellario.common.module.impl.WaybillModuleImpl
import com.vellario.stubserver.StubServer
import com.vellario.testing.closeScreens
import com.vellario.testing.grantManifestPermissions
import com.vellario.testing.idleMainUntil
import com.vellario.testing.startApp
import com.vellario.testing.stopLocationReporting
import com.vellario.testing.texts
import com.vellario.tms.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The checks of the carrier's and driver's waybill screens and of the server behind them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class CarrierWaybillChecksTest {

    @Before
    fun setUp() {
        startApp()
        grantManifestPermissions()
        resetPlatform()
        // Each test starts with a known position; the check-in test clears it to simulate no fix.
        AMapLocationClient.setPosition(23.1626, 113.273, "广东省广州市白云区太和镇物流园8号")
    }

    @After
    fun tearDown() {
        closeScreens()
        // Location reporting started by the driver's main screen is stopped before the server goes
        // away.
        stopLocationReporting()
        AMapLocationClient.clearPosition()
        StubServer.stop()
    }

    /**
     * The !! makes a dialog without a window fail right here and not later in a tap.
     */
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Takes the action as a lambda so the same toast capture works for taps on the screen, a
     * dialog or a popup. The reset before the action makes the returned text belong to it.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        idleMainUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun quoteWithoutAPriceIsRefused() {
        val main = mainScreen(1)
        main.window.decorView.tap(R.id.btn_inquiry_price)
        val inquiries = opened<Activity>(main)
        inquiries.row("车长9.6米").tap(R.id.btn_quote_price)
        assertEquals("请输入报价", toastAfter { dialog().tap(R.id.btn_submit) })
        // The inquiry keeps status 2. In the jobs test, a stored quote leaves an inquiry with
        // status 1.
        assertEquals(2, StubServer.store().find("inquiries", "id", "q1").get("status").asInt)
    }

    @Test
    fun anEmptyQuoteForTheNextInquiryIsNotSentWithTheLastPrice() {
        // deepCopy makes q7 a separate object, so giving it a new id and length leaves q1
        // unchanged. This gives the screen two open inquiries.
        StubServer.store().add("inquiries", StubServer.store().find("inquiries", "id", "q1").deepCopy().apply {
            addProperty("id", "q7")
            addProperty("length", "13")
        })
        val main = mainScreen(1)
        main.window.decorView.tap(R.id.btn_inquiry_price)
        val inquiries = opened<Activity>(main)
        inquiries.row("车长9.6米").tap(R.id.btn_quote_price)
        dialog().findViewById<EditText>(R.id.et_price).setText("12.5")
        dialog().tap(R.id.btn_submit)
        // The first quote must be accepted before the second dialog opens, so the next refusal
        // cannot be put down to the first request still running.
        idleMainUntil { dialog().texts().contains("已报价") }
        inquiries.row("车长13米").tap(R.id.btn_quote_price)
        // The second dialog must start with an empty price and refuse it; q7 must not be quoted
        // with 12.5.
        assertEquals("请输入报价", toastAfter { dialog().tap(R.id.btn_submit) })
        assertEquals(2, StubServer.store().find("inquiries", "id", "q7").get("status").asInt)
    }

    @Test
    fun pickUpNeedsTwoPhotosPerNoteAndItsTicketNumber() {
        val main = mainScreen(2)
        main.row("YD202405020002").tap(R.id.btn_upload_pick_up)
        val upload = opened<Activity>(main)
        // Only the count is filled and not the ticket number, so the second refusal can only be
        // about the number.
        upload.row("提货单号").findViewById<EditText>(R.id.et_order_count).setText("30")
        upload.window.decorView.tap(R.id.btn_upload_picture)
        popup().tap(R.id.btn_camera)
        upload.handBackPhoto()
        val pictures = upload.findViewById<RecyclerView>(R.id.list_image)
        idleMainUntil { pictures.adapter!!.itemCount == 1 }
        // With one photo, the refusal names the rule of at least two photos for note 1.
        assertEquals("送货单1请至少上传2张图片", toastAfter { upload.window.decorView.tap(R.id.btn_submit) })

        upload.window.decorView.tap(R.id.btn_upload_picture)
        popup().tap(R.id.btn_camera)
        upload.handBackPhoto()
        idleMainUntil { pictures.adapter!!.itemCount == 2 }
        // Once two photos are in, the next missing item reported is the ticket number.
        assertEquals("送货单1请填写货票号码", toastAfter { upload.window.decorView.tap(R.id.btn_submit) })
        // No sendBills on the first item shows that neither submit reached the server.
        assertFalse(waybill("w2").getAsJsonArray("items")[0].asJsonObject.has("sendBills"))
    }

    @Test
    fun arrivalTimeInThePastIsRefusedByTheScreenAndTheServer() {
        val main = mainScreen(2)
        main.row("YD202405030003").tap(R.id.btn_change_arrive_time)
        // 选择器停在当前这一分钟
        assertEquals("设定的时间不能小于当前时间", toastAfter { popup().tapText("确定") })
        // Calling the module directly bypasses the screen's own check and tests the server's rule
        // with a fixed past time. blockingFirst waits for the first reply.
        val reply = WaybillModuleImpl().setArriveTime("w3", "2024-05-03 18:00").blockingFirst()
        assertEquals("预计到达时间不能早于当前时间", reply.message)
        assertFalse(waybill("w3").has("expectTime"))
    }

    @Test
    fun checkInWithoutAPositionIsNotSubmitted() {
        // The position set in setUp is cleared before the main screen opens, so the check-in
        // screen gets no fix.
        AMapLocationClient.clearPosition()
        val main = mainScreen(2)
        main.row("YD202405020002").tap(R.id.btn_sign_of_pick_up)
        val dialog = opened<Activity>(main)
        // 替身没有位置时答定位失败的错误码：提示失败，提交不可用
        idleMainUntil { dialog.window.decorView.texts().contains("定位失败，请重新定位") }
        assertFalse(dialog.findViewById<android.view.View>(R.id.btn_submit).isEnabled)
        // The disabled button means no check-in is stored on the waybill.
        assertFalse(waybill("w2").has("sendCheckIn"))
    }

    @Test
    fun abnormalityWithoutATypeIsNotSent() {
        val main = mainScreen(2)
        main.row("YD202405030003").tap(R.id.btn_upload_abnormal)
        val report = opened<Activity>(main)
        // A description is filled but no type is chosen, so the type is the only missing item.
        report.findViewById<EditText>(R.id.et_error).setText("左后轮爆胎")
        assertEquals("请选择异常类型", toastAfter { report.window.decorView.tap(R.id.btn_submit) })
        // An empty abnormals list shows the report never reached the server.
        assertEquals(0, StubServer.store().list("abnormals").size)
    }
}
