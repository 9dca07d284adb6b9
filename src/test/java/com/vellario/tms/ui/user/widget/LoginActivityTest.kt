/*
 * Drives the login screens under Robolectric against the stub server. It covers the role choice
 * opening the login, password and SMS-code logins that reach MainActivity, and the refusals shown
 * as toasts. setUp starts the app, and tearDown closes the screens and stops the stub server, so
 * no session or server state carries over to the next test. A login counts as successful on three
 * checks: the next started activity, the user the server ties to the saved token, and the
 * user_type kept in SharedUtil. The codes a person would read off the picture or the SMS are taken
 * from the stub server's store instead.
 */
package com.vellario.tms.ui.user.widget

import android.content.Intent
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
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
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** 选择身份、密码登录、短信验证码登录，以及登录页在请求前后的检查 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Before
    fun setUp() = startApp()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /**
     * Every login test opens the screen with USER_CLASSIFY 1, the same value the carrier button is
     * expected to pass. Yet the second account ends with user_type 2, so the stored role must come
     * from the login reply and not from this extra.
     */
    private fun loginScreen(): LoginActivity {
        val intent = Intent(app, LoginActivity::class.java).putExtra("USER_CLASSIFY", 1)
        return screen(LoginActivity::class.java, intent)
    }

    /**
     * The toast shadow is reset before the tap, so the latest toast can only be one raised by this
     * tap and not one left over from an earlier step.
     */
    private fun toastAfter(screen: LoginActivity, button: String): String? {
        ShadowToast.reset()
        screen.tap(button)
        idleMainUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /**
     * Looks up the user the stub server holds for the token the app saved and returns its id. Each
     * safe call turns a missing token, user or id into null, so a failed login makes the assertion
     * fail instead of throwing.
     */
    private fun serverUserOfSavedToken() = StubServer.store().userOf(TokenUtil.getToken())?.get("id")?.asString

    @Test
    fun carrierButtonOpensTheCarrierLogin() {
        val choice = screen(SelectUserTypeActivity::class.java)
        choice.tap("btn_carrier")
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The default of -1 means the assertion also fails when the extra is missing, not only
        // when it has another value.
        assertEquals(1, next.getIntExtra("USER_CLASSIFY", -1))
    }

    @Test
    fun carrierLogsInWithPasswordToTheMainScreen() {
        val screen = loginScreen()
        screen.type("et_account", "13800000001")
        screen.type("et_password", "123456")
        screen.tap("checkbox")
        screen.tap("btn_login")
        assertEquals(MainActivity::class.java.name, nextScreen().component?.className)
        // The account ending in 1 must map to server user u1 through the saved token, which proves
        // the token is one the server issued.
        assertEquals("u1", serverUserOfSavedToken())
        assertEquals(1, SharedUtil.getInt("user_type", -1))
    }

    @Test
    fun driverLogsInWithTheSmsCodeTheServerSent() {
        val screen = loginScreen()
        // This switches the screen to the SMS-code form, where et_phone, et_pic_code and et_code
        // replace the account and password fields.
        screen.tap("btn_verify_code")
        screen.type("et_phone", "13800000002")
        // The picture code only exists after the screen has asked the server for one, so the test
        // waits for the key before reading it.
        idleMainUntil { StubServer.store().get("picCode.login") != null }
        screen.type("et_pic_code", StubServer.store().get("picCode.login").asString)
        screen.getSmsCode("btn_get_code")
        // The SMS code is read from the store under a key that ends in the phone number, so it
        // belongs to this phone only.
        screen.type("et_code", StubServer.store().get("sms.login.13800000002").asString)
        screen.tap("checkbox")
        screen.tap("btn_login")
        assertEquals(MainActivity::class.java.name, nextScreen().component?.className)
        assertEquals("u2", serverUserOfSavedToken())
        assertEquals(2, SharedUtil.getInt("user_type", -1))
    }

    @Test
    fun passwordLoginChecksTheFieldsTheAgreementAndThePassword() {
        val screen = loginScreen()
        screen.tap("checkbox")
        assertEquals("请输入手机号码或账号", toastAfter(screen, "btn_login"))
        screen.type("et_account", "13800000001")
        assertEquals("请输入密码", toastAfter(screen, "btn_login"))
        // The password is wrong on purpose: the successful login uses 123456.
        screen.type("et_password", "654321")
        screen.tap("checkbox")
        assertEquals("请先阅读并同意示例平台《用户协议与隐私政策》及《运输协议须知》", toastAfter(screen, "btn_login"))
        screen.tap("checkbox")
        assertEquals("密码错误", toastAfter(screen, "btn_login"))
        // A refused login must not leave a token behind.
        assertNull(TokenUtil.getToken())
    }

    @Test
    fun smsLoginRefusesAWrongPictureCodeAndAWrongSmsCode() {
        val screen = loginScreen()
        screen.tap("btn_verify_code")
        screen.type("et_phone", "13800000001")
        idleMainUntil { StubServer.store().get("picCode.login") != null }
        val shown = StubServer.store().get("picCode.login").asString
        // Putting "x" in front of the shown code makes the typed code differ from it whatever it
        // is.
        screen.type("et_pic_code", "x$shown")
        assertEquals("图形验证码错误", toastAfter(screen, "btn_get_code"))
        // 发送失败后换一张图片验证码
        idleMainUntil { StubServer.store().get("picCode.login").asString != shown }
        // No SMS entry for this phone proves the server refused before sending.
        assertNull(StubServer.store().get("sms.login.13800000001"))

        screen.type("et_pic_code", StubServer.store().get("picCode.login").asString)
        screen.getSmsCode("btn_get_code")
        val sent = StubServer.store().get("sms.login.13800000001").asString
        // Picks a six-digit code that cannot match the one sent. For example, if the server sent
        // 000000 the test types 111111; otherwise it types 000000.
        screen.type("et_code", if (sent == "000000") "111111" else "000000")
        screen.tap("checkbox")
        assertEquals("短信验证码错误", toastAfter(screen, "btn_login"))
        assertNull(TokenUtil.getToken())
        // When no activity was started, the safe calls yield null, which is not equal to the
        // MainActivity name, so the check also passes in that case.
        assertNotEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }
}
