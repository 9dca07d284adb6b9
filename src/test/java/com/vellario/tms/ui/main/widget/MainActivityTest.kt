/*
 * Checks MainActivity for the saved roles 1 to 3 through shared test helpers: setup starts the app
 * and grants the manifest permissions, and open builds the screen and answers its permission
 * prompt. One test follows the launcher to MainActivity and compares the bottom bar labels for
 * each role. The others check that a role 2 start reports location and logs into chat, and that a
 * token dropped on the stub server leads back to the role choice.
 */
package com.vellario.tms.ui.main.widget

import android.content.Intent
import com.hyphenate.chat.EMClient
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.common.service.LocationService
import com.vellario.stubserver.StubServer
import com.vellario.testing.answerPermissionRequest
import com.vellario.testing.app
import com.vellario.testing.grantManifestPermissions
import com.vellario.testing.idleMainUntil
import com.vellario.testing.nextScreen
import com.vellario.testing.savedLogin
import com.vellario.testing.startApp
import com.vellario.testing.texts
import com.vellario.tms.R
import com.vellario.tms.ui.user.widget.SelectUserTypeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** 承运人/司机主页：启动后按身份进入、进入时的准备、登录过期 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        startApp()
        grantManifestPermissions()
    }

    @After
    fun tearDown() = StubServer.stop()

    private fun open(intent: Intent): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        main.answerPermissionRequest()
        return main
    }

    private fun tabs(main: MainActivity) = main.findViewById<android.view.View>(R.id.bottom_bar).texts()

    @Test
    fun launcherLeadsEachSavedRoleToItsMainScreenAndTabs() {
        // Role 2 expects three tabs, without the bill tab that roles 1 and 3 show.
        val tabs = mapOf(1 to listOf("工作台", "运单", "账单", "我的"), 2 to listOf("工作台", "运单", "我的"),
                3 to listOf("工作台", "运单", "账单", "我的"))
        for ((userType, expected) in tabs) {
            savedLogin(userType)
            Robolectric.buildActivity(LauncherActivity::class.java).setup()
            // Here nextScreen gives the Intent, so the launcher's own intent is the one used to
            // open MainActivity.
            val next = nextScreen()
            assertEquals(MainActivity::class.java.name, next.component?.className)
            assertEquals(expected, tabs(open(next)))
        }
        // 清单的权限都已授予：主页不提示权限被拒绝
        assertFalse(ShadowToast.showedToast(app.getString(R.string.toast_permission_refuse)))
    }

    @Test
    fun driverMainScreenStartsLocationReportingAndChat() {
        savedLogin(2)
        com.vellario.chat.utils.ChatHelper.getInstance().logout()
        // Chat is logged out first, so the later wait on isLoggedInBefore can pass only if
        // MainActivity logs in.
        idleMainUntil { !EMClient.getInstance().isLoggedInBefore }
        open(Intent(app, MainActivity::class.java))
        val service = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, service?.component?.className)
        idleMainUntil { EMClient.getInstance().isLoggedInBefore }
        assertEquals("tms_u2", EMClient.getInstance().currentUser)
    }

    @Test
    fun expiredLoginLeadsBackToTheRoleChoice() {
        savedLogin(1)
        val main = open(Intent(app, MainActivity::class.java))
        // Dropped after the screen is open, so only requests made afterwards with this token are
        // refused.
        StubServer.store().dropToken(TokenUtil.getToken())
        // “我的”页每次显示都向后台取用户信息
        main.findViewById<com.qcloud.qclib.widget.bottombar.BottomNavigationBar>(R.id.bottom_bar).selectTab(3, true)
        assertEquals(SelectUserTypeActivity::class.java.name, nextScreen().component?.className)
        assertTrue(main.isFinishing)
    }
}
