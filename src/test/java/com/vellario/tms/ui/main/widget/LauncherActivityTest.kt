package com.vellario.tms.ui.main.widget

import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.common.constants.AppConstants
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
import com.vellario.tms.base.TmsApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Stands in for the screens whose route tables are not in the build yet. */
class RoleChoiceScreen : AppCompatActivity()
class DispatchMainScreen : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    private val app get() = RuntimeEnvironment.getApplication() as TmsApplication

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // ARouter keeps its state in statics for the whole test JVM: start it again on this app
        ARouter.getInstance().destroy()
        app.onCreate()
        route("/app/SelectUserTypeActivity", RoleChoiceScreen::class.java)
        route("/dispatch/DispatchMainActivity", DispatchMainScreen::class.java)
        AppConstants.CONTACT_TEL = ""
    }

    private fun route(path: String, screen: Class<*>) {
        val group = path.split("/")[1]
        assertTrue(ARouter.getInstance().addRouteGroup { atlas ->
            atlas[path] = RouteMeta.build(RouteType.ACTIVITY, screen, path.lowercase(), group, null, -1, Int.MIN_VALUE)
        })
    }

    @After
    fun tearDown() = StubServer.stop()

    /** ARouter starts the screen after its interceptors run on a worker thread */
    private fun nextScreen(): String? {
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity.component?.className
    }

    @Test
    fun loggedOutStartFetchesTheServicePhoneAndOpensTheRoleChoice() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleMainUntil { AppConstants.CONTACT_TEL.isNotEmpty() }
        assertEquals("400-800-1234", AppConstants.CONTACT_TEL)
        assertEquals(RoleChoiceScreen::class.java.name, nextScreen())
        assertTrue(launcher.isFinishing)
    }

    @Test
    fun servicePhoneFallsBackToTheDefaultWhenTheServerHasNone() {
        StubServer.store().set("serviceTel", null)
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        idleMainUntil { AppConstants.CONTACT_TEL.isNotEmpty() }
        assertEquals("000-0000000", AppConstants.CONTACT_TEL)
    }

    @Test
    fun savedLoginOpensTheMainScreenOfTheSavedRole() {
        val dispatcher = StubServer.store().find("users", "userType", "4")
        TokenUtil.saveToken(StubServer.store().issueToken(dispatcher))
        SharedUtil.writeInt("user_type", 4)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleMainUntil { launcher.isFinishing }
        assertEquals(DispatchMainScreen::class.java.name, nextScreen())
        assertEquals("u4", SharedUtil.getString("KEY_USER_ID_LOCAL"))
    }

    @Test
    fun tokenTheServerRefusesLeadsToTheRoleChoice() {
        TokenUtil.saveToken("expired-token")
        SharedUtil.writeInt("user_type", 4)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleMainUntil { launcher.isFinishing }
        assertNull(TokenUtil.getToken())
        assertEquals(RoleChoiceScreen::class.java.name, nextScreen())
    }
}
