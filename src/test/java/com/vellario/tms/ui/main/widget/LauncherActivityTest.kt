/*
 * Checks where the launcher sends the user and what it fetches first, with a stub server answering
 * its network calls. Each test rebuilds ARouter on the test application and registers five routes
 * to local activity classes, so every lookup resolves to a class the test can name. A test builds
 * LauncherActivity, waits on the main looper for a condition, then reads the next started activity
 * from the application's shadow. Logged-out starts end at the role choice, while a saved token
 * with user type 4 to 7 ends at that role's main screen.
 */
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
class ReceiveMainScreen : AppCompatActivity()
class StaffMainScreen : AppCompatActivity()
class ClientMainScreen : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class LauncherActivityTest {

    /**
     * Read from Robolectric on each access, so it is always the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as TmsApplication

    @Before
    fun setUp() {
        StubServer.start()
        StubServer.reset()
        // ARouter keeps its state in statics for the whole test JVM: start it again on this app
        ARouter.getInstance().destroy()
        // Runs the application's start-up again after destroy, so ARouter is initialised afresh
        // before the routes below are added to it.
        app.onCreate()
        route("/app/SelectUserTypeActivity", RoleChoiceScreen::class.java)
        route("/dispatch/DispatchMainActivity", DispatchMainScreen::class.java)
        route("/receive/ReceiveMainActivity", ReceiveMainScreen::class.java)
        route("/staff/StaffMainActivity", StaffMainScreen::class.java)
        route("/client/ClientMainActivity", ClientMainScreen::class.java)
        // Cleared because tests wait until this is non-empty; a value left by an earlier test
        // would end that wait at once.
        AppConstants.CONTACT_TEL = ""
    }

    private fun route(path: String, screen: Class<*>) {
        // The group is the first path segment: "/staff/StaffMainActivity" splits into "", "staff"
        // and "StaffMainActivity", so index 1 gives "staff".
        val group = path.split("/")[1]
        // Setup fails here if ARouter does not accept the group.
        assertTrue(ARouter.getInstance().addRouteGroup { atlas ->
            atlas[path] = RouteMeta.build(RouteType.ACTIVITY, screen, path.lowercase(), group, null, -1, Int.MIN_VALUE)
        })
    }

    @After
    fun tearDown() = StubServer.stop()

    /** ARouter starts the screen after its interceptors run on a worker thread */
    private fun nextScreen(): String? {
        // Peek leaves the start in the queue and the next line removes it, so a second call waits
        // for a new start.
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
        // 1-3 进入 tms 主页（MainActivityTest）
        val mains = mapOf(4 to DispatchMainScreen::class.java, 5 to ReceiveMainScreen::class.java,
                6 to StaffMainScreen::class.java, 7 to ClientMainScreen::class.java)
        // Each pass saves a token issued by the stub server for a user of that type, together with
        // the type itself, then expects the mapped main screen and that user's id stored locally.
        for ((userType, main) in mains) {
            val user = StubServer.store().find("users", "userType", userType.toString())
            TokenUtil.saveToken(StubServer.store().issueToken(user))
            SharedUtil.writeInt("user_type", userType)
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
            idleMainUntil { launcher.isFinishing }
            assertEquals(main.name, nextScreen())
            assertEquals(user.get("id").asString, SharedUtil.getString("KEY_USER_ID_LOCAL"))
        }
    }

    @Test
    fun tokenTheServerRefusesLeadsToTheRoleChoice() {
        // The stub server never issued this token, so its check is refused and the launcher must
        // clear it.
        TokenUtil.saveToken("expired-token")
        SharedUtil.writeInt("user_type", 4)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        idleMainUntil { launcher.isFinishing }
        assertNull(TokenUtil.getToken())
        assertEquals(RoleChoiceScreen::class.java.name, nextScreen())
    }
}
