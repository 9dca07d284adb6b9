/*
 * Robolectric tests run the seeded sender's jobs from his main screen against the stub server.
 * They cover listing waybills by status and pick-up date, rating a driver, listing complaints, and
 * switching to the receiver identity. Tests edit the server's store before opening a screen, so
 * the screen loads the edited data. After acting, they read the store again to check what the app
 * sent. setUp signs in as user type 6, and a test may replace this by saving another user's token.
 */
package com.vellario.staff

import android.widget.EditText
import com.google.gson.JsonObject
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.receive.ui.main.widget.ReceiveMainActivity
import com.vellario.staff.ui.main.widget.StaffMainActivity
import com.vellario.staff.ui.mine.widget.MyComplaintActivity
import com.vellario.staff.ui.waybill.widget.EvaluateDriverActivity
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
import org.robolectric.annotation.Config
import java.time.LocalDate

/** The sender's jobs from his main screen, logged in as the seeded sender (13800000006). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class StaffJobsTest {

    @Before
    fun setUp() {
        startApp()
        loginAs(6)
    }

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    @Test
    fun sentWaybillsAreListedByStatusAndPickUpDate() {
        // w3 is picked up today, w8 on its seeded day
        val today = LocalDate.now().toString()
        // Moving w3's pick-up to today at 10:00 makes it the one waybill of 运输中 that today's
        // filter keeps, while w8 keeps its seeded date.
        waybill("w3").addProperty("requireSendTime", "$today 10:00:00")
        val main = open(StaffMainActivity::class.java)
        // The default tab's list has loaded once these two numbers show.
        val page = main.window.decorView.waitForText("YD202405020002").waitForText("YD202405100009")
        page.tap("运输中")
        page.waitForText("YD202405080008").waitForText("YD202405030003")
        // the pick-up date filter of 运输中 (its first list with one): today's leaves w3 alone
        page.tap("提货日期")
        // The filter's dates show in a separate window, which dialogOrPopup finds among all of the
        // app's windows.
        dialogOrPopup(today)
        // The list reloads asynchronously. The wait ends when w8's number is gone, and then w3's
        // number must still be there.
        idleMainUntil { !page.texts().contains("YD202405080008") }
        assertTrue(page.texts().contains("YD202405030003"))

        page.tap("已签收")
        page.waitForText("YD202405050005")
    }

    /** Picks the date in the drop-down list of the pick-up date filter. */
    private fun dialogOrPopup(text: String) {
        // Reflection is needed because mViews, which holds the root view of each added window, is
        // not public.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<android.view.View>
        // The same list object is checked on each pass, so windows added during the wait are seen.
        // If the wait fails, the error lists every window's texts to show what opened instead.
        runCatching { idleMainUntil { views.any { it.isAttachedToWindow && it.texts().contains(text) } } }
            .onFailure { throw AssertionError("no $text in " + views.map { it.texts() }) }
        // The last matching root is tapped because later windows come later in the list and lie on
        // top.
        views.last { it.isAttachedToWindow && it.texts().contains(text) }.tap(text)
    }

    @Test
    fun theSenderEvaluatesTheDriverOfASignedWaybill() {
        // Removing any stored driver evaluation of w5 starts the test from a signed waybill with
        // no rating of its driver.
        waybill("w5").remove("sendEvaluateDriver")
        val main = open(StaffMainActivity::class.java)
        val page = main.window.decorView
        page.tap("已签收")
        page.waitForText("评价司机").tap("评价司机")
        // The evaluation screen is built from the intent the tap started, since the test opens
        // started screens itself.
        val form = open(EvaluateDriverActivity::class.java, nextScreen())
        form.findViewById<EditText>(R.id.et_content).setText("司机准时")
        form.findViewById<com.qcloud.qclib.widget.customview.StarView>(R.id.star_service).mark = 4
        form.window.decorView.tap("提交")
        assertEquals("提交评价成功", toast())
        assertTrue(form.isFinishing)

        val evaluation: JsonObject = waybill("w5").getAsJsonObject("sendEvaluateDriver")
        // The four stars set on star_service arrive in the server's record as quality 4.
        assertEquals(4, evaluation.get("quality").asInt)
        assertEquals("司机准时", evaluation.get("content").asString)
    }

    @Test
    fun theSendersComplaintsAreListed() {
        val complaint = JsonObject().apply {
            // tsrId names u6, and the complaint is added before the screen opens, so the list
            // loads it.
            addProperty("id", "c1"); addProperty("tsrId", "u6"); addProperty("waybillNo", "YD202405050005")
            addProperty("content", "两箱瓷砖破损"); addProperty("typeName", "货物破损"); addProperty("stateStr", "待处理")
            addProperty("createDate", "2024-05-06 09:00:00")
        }
        StubServer.store().add("complaints", complaint)
        val main = open(StaffMainActivity::class.java, intentOf(StaffMainActivity::class.java, "START_TAB" to 1))
        main.window.decorView.waitForText("我的投诉").tap("我的投诉")
        val list = open(MyComplaintActivity::class.java, nextScreen())
        list.window.decorView.waitForText("两箱瓷砖破损").waitForText("货物破损")
    }

    @Test
    fun aSenderWhoIsAlsoAReceiverSwitchesToTheReceiverIdentity() {
        // u56 replaces the sender of setUp, and with user_second_id true the 切换为收货人 button is
        // offered.
        val sender = StubServer.store().find("users", "id", "u56")
        TokenUtil.saveToken(StubServer.store().issueToken(sender))
        SharedUtil.writeBoolean("user_second_id", true)
        val main = open(StaffMainActivity::class.java, intentOf(StaffMainActivity::class.java, "START_TAB" to 1))
        main.window.decorView.waitForText("切换为收货人").tap("切换为收货人")
        dialog("确定").tap("确定")
        // Confirming starts the receiver's main screen, saves user type 5 and a token that the
        // store maps to u5, and finishes the sender's screen.
        assertEquals(ReceiveMainActivity::class.java.name, nextScreen().component?.className)
        assertEquals(5, SharedUtil.getInt("user_type", -1))
        assertEquals("u5", StubServer.store().userOf(TokenUtil.getToken()).get("id").asString)
        assertTrue(main.isFinishing)
    }
}
