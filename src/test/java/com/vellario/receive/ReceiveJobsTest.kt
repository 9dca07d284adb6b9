/*
 * Drives the receiver's side of the app under Robolectric, logged in through loginAs(5). It covers
 * the main screen's waybill lists by status, signing a waybill with an evaluation, scanning a code
 * into a web view, and switching to the sender identity. Each test acts on the screens, then
 * checks waybill or user records in StubServer.store() or the pages StubServer serves. setUp
 * starts the app and then logs in, and tearDown closes the screens and then stops StubServer.
 */
package com.vellario.receive

import android.app.Activity
import android.webkit.WebView
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.qcloud.zxing.ui.CaptureFragment
import com.vellario.common.ui.activity.ScanActivity
import com.vellario.receive.ui.main.widget.ReceiveMainActivity
import com.vellario.receive.ui.mine.widget.ScanQrCodeActivity
import com.vellario.receive.ui.waybill.widget.SignActivity
import com.vellario.staff.ui.main.widget.StaffMainActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.idleMainUntil
import com.vellario.testing.intentOf
import com.vellario.testing.loginAs
import com.vellario.testing.nextScreen
import com.vellario.testing.open
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.toast
import com.vellario.testing.waitForText
import com.vellario.tms.ui.waybill.waybill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** The receiver's jobs from his main screen, logged in as the seeded receiver (13800000005). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ReceiveJobsTest {

    @Before
    fun setUp() {
        startApp()
        loginAs(5)
    }

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    @Test
    fun incomingWaybillsAreListedByStatus() {
        val page = open(ReceiveMainActivity::class.java).window.decorView
        // 运输中: to pick up and on the road, newest first; the page beside it, 待签收, loads too
        page.waitForText("YD202405100009").waitForText("YD202405080008").waitForText("YD202405030003")
        page.waitForText("YD202405040004")
        // 已签收 (signed) switches to the page where YD202405050005 must appear.
        page.tap("已签收")
        page.waitForText("YD202405050005")
        // neither the waybill no driver has taken yet nor the cancelled and refused ones
        for (no in listOf("YD202405010001", "YD202405060006", "YD202405070007")) assertFalse(page.texts().contains(no))
    }

    @Test
    fun signingEveryGoodsItemWithItsEvaluationFinishesTheWaybill() {
        // WAYBILL_STATUS 3 opens the main screen on the list that holds YD202405040004 with its 签收
        // (sign) button.
        val main = open(ReceiveMainActivity::class.java, intentOf(ReceiveMainActivity::class.java, "WAYBILL_STATUS" to 3))
        main.window.decorView.waitForText("YD202405040004").tap("签收")
        val sign = open(SignActivity::class.java, nextScreen())
        val form = sign.window.decorView.waitForText("南山门店")
        sign.findViewById<android.widget.EditText>(R.id.et_content).setText("送货及时")
        // Only the comment text is entered. Even so, the stored evaluation must record timely as
        // 5.
        form.tap("提交")
        assertEquals("签收评价成功", toast())

        val w4 = waybill("w4")
        // After signing, w4 must be at status 4, and its first item must hold the evaluation.
        assertEquals(4, w4.get("status").asInt)
        val evaluation = w4.getAsJsonArray("items")[0].asJsonObject.getAsJsonObject("evaluation")
        assertEquals("送货及时", evaluation.get("content").asString)
        assertEquals(5, evaluation.get("timely").asInt)
        // opened again, the item shows its evaluation instead of the form
        val again = open(SignActivity::class.java, intentOf(SignActivity::class.java, "ID" to "w4"))
        // The predicate stays false while the view is missing, hidden or not yet showing the saved
        // content.
        idleMainUntil { again.findViewById<android.widget.TextView?>(R.id.tv_other_description_see)?.let { it.isShown && it.text == "送货及时" } == true }
        assertFalse(again.findViewById<android.view.View>(R.id.layout_un_evaluation).isShown)
    }

    @Test
    fun aScannedCodeOpensItsPageInTheWebView() {
        val main = open(ReceiveMainActivity::class.java, intentOf(ReceiveMainActivity::class.java, "START_TAB" to 1))
        main.window.decorView.waitForText("周收货")
        main.findViewById<android.view.View>(R.id.iv_scan).performClick()
        val asked = nextScreen()
        val scan = open(ScanActivity::class.java, asked)
        val url = StubServer.baseUrl().resolve("pages/waybill-YD202405040004.html").toString()
        // The scan is completed by handing the URL to CaptureFragment.setScanResult. The URL is
        // resolved against StubServer's base URL, so the test and the app use the same address.
        CaptureFragment.setScanResult(url)
        idleMainUntil { scan.isFinishing }
        // The test delivers the scanner's result code and intent to the main screen, which must
        // then start ScanQrCodeActivity.
        shadowOf(main).receiveResult(asked, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)

        val page = open(ScanQrCodeActivity::class.java, nextScreen())
        assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // Robolectric's WebView only records the loaded URL, so the page is fetched directly to
        // check its content. The HTML itself is the assertion message.
        val html = URL(url).readText()
        assertTrue(html, html.contains("运单YD202405040004") && html.contains("卫浴"))
    }

    @Test
    fun aReceiverWhoIsAlsoASenderSwitchesToTheSenderIdentity() {
        // Sets the flag under which the main screen offers 切换为发货人 (switch to sender).
        SharedUtil.writeBoolean("user_second_id", true)
        val main = open(ReceiveMainActivity::class.java, intentOf(ReceiveMainActivity::class.java, "START_TAB" to 1))
        main.window.decorView.waitForText("切换为发货人").tap("切换为发货人")
        dialog("确定").tap("确定")
        assertEquals(StaffMainActivity::class.java.name, nextScreen().component?.className)
        // After the switch, user_type must be 6 and the saved token must belong to user u56, while
        // the receiver's main screen is finishing.
        assertEquals(6, SharedUtil.getInt("user_type", -1))
        assertEquals("u56", StubServer.store().userOf(TokenUtil.getToken()).get("id").asString)
        assertTrue(main.isFinishing)
    }
}
