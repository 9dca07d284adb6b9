/*
 * Drives the dispatcher's workbench on the main screen, and the screens it reaches for clients,
 * carriers, drivers and cars, under Robolectric. Each test calls startAsDispatcher itself, so one
 * test can start logged out. That logged-out test also signs out of the chat client, then drives
 * the login screen back to the main screen and checks the chat sign-in. tearDown closes the
 * screens and then stops StubServer.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.view.View
import com.hyphenate.chat.EMClient
import com.vellario.chat.utils.ChatHelper
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.widget.DispatchMainActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.idleMainUntil
import com.vellario.testing.intentOf
import com.vellario.testing.nextScreen
import com.vellario.testing.open
import com.vellario.testing.screenFor
import com.vellario.testing.startAsDispatcher
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.type
import com.vellario.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkbenchTest {

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    @Test
    fun workbenchCountsTheServersWaybillsAndOpensTheirList() {
        startAsDispatcher()
        val main = open(DispatchMainActivity::class.java)
        val counts = main.findViewById<View>(R.id.tv_un_receive_num)
        // The counter becoming shown is the sign that the counts have arrived.
        idleMainUntil { counts.isShown }
        // The four counters must read 1 to receive, 1 awaiting pick-up confirmation, 1 picked up
        // and 4 to sign.
        assertEquals(listOf("1", "1", "1", "4"), listOf(R.id.tv_un_receive_num, R.id.tv_pick_up_confirm_num, R.id.tv_picket_up_num, R.id.tv_sign_num)
            .map { main.findViewById<android.widget.TextView>(it).text.toString() })

        main.findViewById<View>(R.id.btn_un_receive).performClick()
        // the waybill tab opens on the waybills to receive
        main.window.decorView.waitForText("YD202405010001")
    }

    @Test
    fun gatedShortcutsOpenTheDispatcherLoginWhileLoggedOut() {
        // The app starts without a session, and the chat client is signed out and awaited so the
        // later chat sign-in can be observed.
        startAsDispatcher(loggedIn = false)
        ChatHelper.getInstance().logout()
        idleMainUntil { !EMClient.getInstance().isLoggedInBefore }
        val main = open(DispatchMainActivity::class.java)
        // Logged out, btn_input_order must start LoginActivity with USER_CLASSIFY 2 instead of the
        // order form.
        main.findViewById<View>(R.id.btn_input_order).performClick()
        val login = nextScreen()
        assertEquals("com.vellario.tms.ui.user.widget.LoginActivity", login.component?.className)
        assertEquals(2, login.getIntExtra("USER_CLASSIFY", -1))
        // logged out, the workbench asks the server for nothing and counts none
        assertTrue(main.findViewById<View>(R.id.tv_un_receive_num).visibility != View.VISIBLE)

        // the login comes back to this main screen, which then signs in to the chat server
        val form = screenFor<android.app.Activity>(login)
        // Fills the account and password, ticks the checkbox and taps login, finding each view by
        // its name.
        form.type("et_account", "13800000004"); form.type("et_password", "123456")
        form.tap("checkbox"); form.tap("btn_login")
        // The login's next screen must resolve to the same main activity instance. After that, the
        // chat client's current user must become tms_u4.
        assertEquals(main, screenFor<DispatchMainActivity>(nextScreen()))
        idleMainUntil { EMClient.getInstance().isLoggedInBefore }
        assertEquals("tms_u4", EMClient.getInstance().currentUser)
    }

    @Test
    fun myClientsAreListedAndCalled() {
        startAsDispatcher()
        val screen = open(MyClientActivity::class.java)
        val page = screen.window.decorView.waitForText("郑氏贸易")
        assertTrue(page.texts().contains("华南建材有限公司"))
        // Calling first shows a dialog with the client's number.
        screen.findViewById<View>(R.id.iv_call).performClick()
        dialog("13800000007")
    }

    @Test
    fun carriersDriversAndCarsAreManagedInThreeTabs() {
        startAsDispatcher()
        val screen = open(ManageCarrierActivity::class.java)
        val page = screen.window.decorView.waitForText("顺达物流")
        page.tap("司机")
        page.waitForText("王司机")
        page.tap("车辆")
        page.waitForText("粤A12345")
        // Tapping 车辆 (cars) must leave the ViewPager on its third page, index 2.
        assertEquals(2, screen.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vp_manage_carrier).currentItem)
    }

    @Test
    fun aCarriersDetailShowsItsDriversAndCars() {
        startAsDispatcher()
        // Carrier u1's detail gets its name from the NAME extra. It lists drivers first and shows
        // cars under 车辆.
        val screen = open(CarrierDetailActivity::class.java, intentOf(CarrierDetailActivity::class.java, "ID" to "u1", "NAME" to "顺达物流"))
        val page = screen.window.decorView.waitForText("王司机")
        assertTrue(page.texts().containsAll(listOf("顺达物流", "刘师傅")))
        page.tap("车辆")
        page.waitForText("粤A67890")
    }
}
