package com.vellario.client

import android.content.Intent
import com.vellario.client.ui.main.widget.ClientMainActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.app
import com.vellario.testing.closeScreens
import com.vellario.testing.nextScreen
import com.vellario.testing.screen
import com.vellario.testing.show
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.type
import com.vellario.tms.ui.user.widget.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shipper's (货主, user_type 7) jobs C01-C06 through the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClientJobsTest {

    @Before
    fun setUp() = startApp()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    @Test
    fun shipperLogsInToTheMainScreenWithItsFourTabs() {
        val login = screen(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("USER_CLASSIFY", 1))
        login.type("et_account", "13800000007")
        login.type("et_password", "123456")
        login.tap("checkbox")
        login.tap("btn_login")
        val next = nextScreen()
        assertEquals(ClientMainActivity::class.java.name, next.component?.className)
        val main = show<ClientMainActivity>(next)
        assertTrue(main.texts().containsAll(listOf("工作台", "任务", "运单", "我的")))
    }
}
