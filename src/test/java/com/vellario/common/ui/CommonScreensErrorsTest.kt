/*
 * Drives the common screens through their refusal paths against the stub server. Each test logs in
 * a seeded user type, opens a screen by its route and fills its fields with the type and tap
 * helpers. It then checks the latest toast, the stub store and whether the screen is finishing.
 * setUp starts the app and stubs the role-choice route before each test, and tearDown stops the
 * stub server after it. tapNotice rebuilds the notice list's order from the store to pick the row
 * to tap, and returns the intent that the tap started, or null.
 */
package com.vellario.common.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.vellario.common.R
import com.vellario.stubserver.StubServer
import com.vellario.testing.OtherScreen
import com.vellario.testing.idleMainUntil
import com.vellario.testing.loginAs
import com.vellario.testing.open
import com.vellario.testing.routeToOtherScreen
import com.vellario.testing.startApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The error paths and rules the common screens check. */
@RunWith(RobolectricTestRunner::class)
class CommonScreensErrorsTest {

    @Before
    fun setUp() {
        startApp()
        // Stubs the role-choice route, so a screen that routes there starts OtherScreen instead.
        routeToOtherScreen("/app/SelectUserTypeActivity")
    }

    @After
    fun tearDown() = StubServer.stop()

    /**
     * Reads what the stub server kept for the seeded user of that type, so the tests check the
     * stored result rather than what the screen shows.
     */
    private fun password(userType: Int) =
        StubServer.store().find("users", "userType", userType.toString()).get("password").asString

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun newPasswordsThatDifferAreRefusedBeforeTheServerIsAsked() {
        loginAs(1)
        val change = open<Activity>("/common/ChangePasswordActivity")
        change.type(R.id.et_old_password, "123456")
        change.type(R.id.et_new_password, "abc12345")
        change.type(R.id.et_new_password_again, "abc12346")
        change.tap(R.id.btn_confirm)
        // No idle wait is needed here, because the mismatch is refused on the device before any
        // request is made.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())

        // Blanking user 1's stored password puts it in the no-password state that the set-password
        // screen expects; the empty value asserted below then shows that no set request reached
        // the store.
        StubServer.store().find("users", "userType", "1").addProperty("password", "")
        val set = open<Activity>("/common/SetPasswordActivity")
        set.type(R.id.et_password, "qwe12345")
        // The second entry lacks the last character of the first, so the two differ.
        set.type(R.id.et_password_again, "qwe1234")
        set.tap(R.id.btn_confirm)
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        assertEquals("", password(1))
        // Both screens are still open, the change screen underneath the set screen.
        assertFalse(change.isFinishing || set.isFinishing)
    }

    @Test
    fun wrongOldPasswordIsAnsweredByTheServerAndTheScreenStays() {
        // User type 4's stored password is 123456, as asserted below, so the old password typed
        // here is wrong.
        loginAs(4)
        val screen = open<Activity>("/common/ChangePasswordActivity")
        screen.type(R.id.et_old_password, "654321")
        screen.type(R.id.et_new_password, "abc12345")
        screen.type(R.id.et_new_password_again, "abc12345")
        screen.tap(R.id.btn_confirm)
        // The refusal comes back from the server asynchronously, so the main looper is idled until
        // its toast shows.
        idleMainUntil { ShadowToast.getTextOfLatestToast() == "原密码错误" }
        assertEquals("123456", password(4))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun complaintWithoutATypeIsNotSent() {
        loginAs(7)
        val screen = open<Activity>("/common/ComplaintActivity") { withString("WAYBILL_ID", "w5") }
        val types = screen.findViewById<RecyclerView>(R.id.list_complaint_type)
        // Waits for the four complaint types to load, so that the submit sees a filled list with
        // nothing selected.
        idleMainUntil { types.adapter?.itemCount == 4 }
        screen.type(R.id.et_content, "送货太慢")
        screen.tap(R.id.btn_submit)
        assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast())
        // No complaint reached the store.
        assertEquals(0, StubServer.store().list("complaints").size)
        assertFalse(screen.isFinishing)
    }

    /** Taps the notice of this id in the list of the logged-in user. */
    private fun tapNotice(id: String): Intent? {
        val screen = open<Activity>("/common/MessageActivity")
        val list = screen.findViewById<RecyclerView>(R.id.list_content)
        // Rebuilds the order the screen shows: only notices with the target's userId, newest
        // createTime first, compared as text.
        val mine = StubServer.store().list("notices").filter { it.get("userId") == notice(id).get("userId") }
            .sortedByDescending { it.get("createTime").asString }
        // Waiting for the adapter to hold exactly that many rows makes the computed position match
        // the shown list.
        idleMainUntil { list.adapter?.itemCount == mine.size }
        val position = mine.indexOfFirst { it.get("id").asString == id }
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list is scrolled first and then idled until the holder is bound.
        list.scrollToPosition(position)
        idleMainUntil { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // ARouter starts the screen after its interceptors, or nothing when the tap leads nowhere
        val app = RuntimeEnvironment.getApplication()
        return try {
            // The wait is bounded at 2000; the catch treats an IllegalStateException from it as no
            // start, which is how a tap that leads nowhere becomes null.
            idleMainUntil(2000) { shadowOf(app).peekNextStartedActivity() != null }
            shadowOf(app).nextStartedActivity
        } catch (e: IllegalStateException) {
            null
        }
    }

    private fun notice(id: String): JsonObject = StubServer.store().find("notices", "id", id)

    @Test
    fun noticeTapRoutesByTypeAndUserType() {
        // Stubs every route these notices lead to, so each tap starts OtherScreen and only the
        // intent's extras are left to check.
        routeToOtherScreen("/dispatch/DispatchMainActivity", "/dispatch/ReviewPickUpActivity", "/app/MainActivity", "/app/MyCarrierActivity")
        loginAs(4)
        // 12 待调度：调度主页的货源标签，待调度
        val dispatch = tapNotice("n13")!!
        assertEquals(OtherScreen::class.java.name, dispatch.component?.className)
        // START_TAB 2 is the source tab that the comment above names.
        assertEquals(2, dispatch.getIntExtra("START_TAB", -1))
        // 17 收运复核，未复核：复核页带车牌；已复核：运单详情(运输中)
        val review = tapNotice("n14")!!
        assertEquals("w9", review.getStringExtra("ID"))
        assertEquals("粤B67890", review.getStringExtra("CAR_NUM"))
        // The reviewed notice goes to the real waybill detail class, not a stubbed route, with
        // status 2.
        val checked = tapNotice("n15")!!
        assertEquals("com.vellario.common.ui.waybill.widget.DetailActivity", checked.component?.className)
        assertEquals(2, checked.getIntExtra("WAYBILL_STATUS", -1))
        // 7 客户收运单：运单详情(待提货)
        assertEquals(1, tapNotice("n16")!!.getIntExtra("WAYBILL_STATUS", -1))

        // 22 客户未收运单：货主/收货人看的详情(待提货)
        loginAs(5)
        // Type 5 sees the client detail screen with status 1.
        val client = tapNotice("n18")!!
        assertEquals("com.vellario.common.ui.waybill.widget.DetailForClientActivity", client.component?.className)
        assertEquals(1, client.getIntExtra("WAYBILL_STATUS", -1))

        // 2 车队邀请只对司机打开我的承运人；别的身份点了不跳转
        loginAs(2)
        assertEquals(OtherScreen::class.java.name, tapNotice("n6")!!.component?.className)
        // Moving n6 to u1 puts it in the list shown to the type 1 login; a tap from that user
        // starts nothing, so tapNotice returns null.
        notice("n6").addProperty("userId", "u1")
        loginAs(1)
        assertNull(tapNotice("n6"))
    }
}
