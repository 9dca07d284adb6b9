package com.vellario.common.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.vellario.common.module.impl.CommonModuleImpl
import com.vellario.common.utils.MessageUtil
import com.vellario.common.R
import com.vellario.stubserver.StubServer
import com.vellario.testing.OtherScreen
import com.vellario.testing.idleMainUntil
import com.vellario.testing.loginAs
import com.vellario.testing.nextScreen
import com.vellario.testing.open
import com.vellario.testing.routeToOtherScreen
import com.vellario.testing.startApp
import com.vellario.testing.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** One test a job of the common screens (G05-G24), each opened by its route as a seeded user. */
@RunWith(RobolectricTestRunner::class)
class CommonScreensJobsTest {

    @Before
    fun setUp() {
        startApp()
        routeToOtherScreen("/app/SelectUserTypeActivity")
    }

    @After
    fun tearDown() = StubServer.stop()

    private fun password(userType: Int) =
        StubServer.store().find("users", "userType", userType.toString()).get("password").asString

    @Test
    fun g05ChangePasswordStoresTheNewOneAndReturnsToTheRoleChoice() {
        loginAs(1)
        val screen = open<android.app.Activity>("/common/ChangePasswordActivity")
        screen.findViewById<EditText>(R.id.et_old_password).setText("123456")
        screen.findViewById<EditText>(R.id.et_new_password).setText("abc12345")
        screen.findViewById<EditText>(R.id.et_new_password_again).setText("abc12345")
        screen.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        idleMainUntil { screen.isFinishing }
        assertEquals("abc12345", password(1))
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        assertEquals(OtherScreen::class.java.name, nextScreen().component?.className)
    }

    @Test
    fun g06SetPasswordGivesAnAccountWithoutOneItsPassword() {
        StubServer.store().find("users", "userType", "6").addProperty("password", "")
        loginAs(6)
        val screen = open<android.app.Activity>("/common/SetPasswordActivity")
        screen.findViewById<EditText>(R.id.et_password).setText("qwe12345")
        screen.findViewById<EditText>(R.id.et_password_again).setText("qwe12345")
        screen.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        idleMainUntil { screen.isFinishing }
        assertEquals("qwe12345", password(6))
    }

    @Test
    fun g09UpdateDownloadsTheOfferedApkToTheEndAndStartsItsInstall() {
        loginAs(2)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val screen = open<Activity>("/common/AboutUsActivity")
        screen.findViewById<View>(R.id.btn_check_version).performClick()
        idleMainUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.md_positive).performClick()
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("100%", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_percent).text.toString())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
    }

    @Test
    fun g10AgreementShowsTheTextOfItsType() {
        val screen = open<Activity>("/common/ProtocolActivity") { withInt("TYPE", 2) }
        val web = screen.findViewById<WebView>(R.id.web_view)
        idleMainUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("司机加入承运人车队后"))
        assertTrue(screen.texts().contains("司机与承运人协议"))
    }

    @Test
    fun g11BannerOpensItsPageInTheWebScreen() {
        loginAs(1)
        val banner = CommonModuleImpl().getBanner().blockingFirst().data!!.list!![0]
        val screen = open<Activity>("/common/WebActivity") { withString("TITLE", banner.name).withString("URL", banner.url) }
        val web = screen.findViewById<WebView>(R.id.web_view)
        idleMainUntil { shadowOf(web).lastLoadedUrl != null }
        assertEquals(StubServer.baseUrl().resolve("pages/banner1.html").toString(), shadowOf(web).lastLoadedUrl)
        assertTrue(screen.texts().contains("安全运输月"))
    }

    @Test
    fun g13NoticesListTheUsersNewestFirstClearTheUnreadCountAndOpenTheirTarget() {
        loginAs(2)
        MessageUtil.addMessageNum()
        routeToOtherScreen("/app/MainActivity")
        val screen = open<Activity>("/common/MessageActivity")
        val list = screen.findViewById<RecyclerView>(R.id.list_content)
        idleMainUntil { list.adapter?.itemCount == 5 }
        assertEquals(0, MessageUtil.getUnReadMessage())
        val titles = screen.texts()
        assertTrue(titles.indexOf("从业资格证即将过期") < titles.indexOf("派车单"))
        // 派车单(类型 3)：打开主页的运单标签，待接单
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val next = nextScreen()
        assertEquals(OtherScreen::class.java.name, next.component?.className)
        assertEquals(1, next.getIntExtra("START_TAB", -1))
        assertEquals(0, next.getIntExtra("WAYBILL_STATUS", -1))
    }
}
