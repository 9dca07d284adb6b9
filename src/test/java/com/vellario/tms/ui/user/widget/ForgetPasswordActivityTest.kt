/*
 * Walks the reset-password flow from the carrier login screen against the stub server, reading
 * each picture code and SMS code straight from the stub store. resetScreen leaves the form filled
 * in up to the new passwords. One test submits matching passwords, then shows that the old
 * password fails and the new one logs in; the other submits different passwords and checks that
 * nothing changed on the server. After each test the screens are closed and the stub server is
 * stopped.
 */
package com.vellario.tms.ui.user.widget

import android.content.Intent
import com.vellario.stubserver.StubServer
import com.vellario.testing.app
import com.vellario.testing.closeScreens
import com.vellario.testing.getSmsCode
import com.vellario.testing.screen
import com.vellario.testing.idleMainUntil
import com.vellario.testing.nextScreen
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.type
import com.vellario.tms.ui.main.widget.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** 找回登录密码：登录页“忘记密码”进入，图形验证码、短信验证码、两次新密码 */
@RunWith(RobolectricTestRunner::class)
class ForgetPasswordActivityTest {

    @Before
    fun setUp() = startApp()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /**
     * Reads the stored password of the user with this phone, so a test can see whether a reset
     * reached the server.
     */
    private fun password() = StubServer.store().find("users", "phone", "13800000001").get("password").asString

    /** 从承运人登录页点“忘记密码”，填好手机号、图形验证码和短信验证码 */
    private fun resetScreen(): ForgetPasswordActivity {
        val login = screen(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("USER_CLASSIFY", 1))
        login.tap("btn_forget_password")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ForgetPasswordActivity::class.java.name, intent.component?.className)
        val screen = screen(ForgetPasswordActivity::class.java, intent)
        screen.type("et_phone", "13800000001")
        // Waits because the picture code appears in the store only after the screen has requested
        // it.
        idleMainUntil { StubServer.store().get("picCode.forget") != null }
        screen.type("et_pic_code", StubServer.store().get("picCode.forget").asString)
        screen.getSmsCode("tv_code")
        screen.type("et_code", StubServer.store().get("sms.forget.13800000001").asString)
        return screen
    }

    @Test
    fun resetPasswordLogsInAndTheOldOneNoLonger() {
        val screen = resetScreen()
        screen.type("et_password", "abc123")
        screen.type("et_password_again", "abc123")
        screen.tap("btn_submit")
        idleMainUntil { screen.isFinishing }
        assertEquals("abc123", password())

        val login = screen(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("USER_CLASSIFY", 1))
        login.type("et_account", "13800000001")
        login.type("et_password", "123456")
        login.tap("checkbox")
        // Cleared so the wait below ends on a toast from this login, not on one shown earlier.
        ShadowToast.reset()
        login.tap("btn_login")
        idleMainUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        login.type("et_password", "abc123")
        login.tap("btn_login")
        assertEquals(MainActivity::class.java.name, nextScreen().component?.className)
    }

    @Test
    fun differentNewPasswordsAreNotSent() {
        val screen = resetScreen()
        screen.type("et_password", "abc123")
        screen.type("et_password_again", "abc124")
        ShadowToast.reset()
        screen.tap("btn_submit")
        // Checked without idling, so the mismatch must be caught on the tap itself, before any
        // request.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals("123456", password())
        // 短信验证码没有用掉
        assertTrue(StubServer.store().get("sms.forget.13800000001") != null)
        assertNull(StubServer.store().get("sms.login.13800000001"))
    }
}
