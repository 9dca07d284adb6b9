/*
 * Runs the "Me" tab and push-notification tests on a Robolectric app backed by the stub server.
 * mainScreen and userTab reach the tab the way a carrier with a saved login would: launcher, then
 * main screen, then the tab once the profile text appears. Each test then follows a started intent
 * into the next screen or dialog and checks the result on both the device side and the stub
 * server's store. Push tests deliver or open notifications through JPushInterface and watch the
 * badge, the alias and the screen that opens. The push classes keep static state, so setUp clears
 * it by reflection after starting the app.
 */
package com.vellario.tms.ui.user.widget

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jpush.android.api.JPushInterface
import com.google.gson.JsonPrimitive
import com.qcloud.qclib.imageselect.ui.ImageSelectActivity
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.common.constants.AppConstants
import com.vellario.common.push.QPushBootstrap
import com.vellario.common.push.enums.BrandType
import com.vellario.common.push.receiver.QPushMessageReceiver
import com.vellario.common.push.receiver.handler.QPushReceiverHandlerProxy
import com.vellario.stubserver.StubServer
import com.vellario.testing.answerPermissionRequest
import com.vellario.testing.app
import com.vellario.testing.closeScreens
import com.vellario.testing.idleMainUntil
import com.vellario.testing.nextScreen
import com.vellario.testing.savedLogin
import com.vellario.testing.screen
import com.vellario.testing.screenFor
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.type
import com.vellario.tms.R
import com.vellario.tms.ui.main.widget.LauncherActivity
import com.vellario.tms.ui.main.widget.MainActivity
import com.vellario.tms.ui.waybill.photoFile
import com.vellario.tms.ui.waybill.popup
import com.vellario.tms.ui.waybill.row
import com.vellario.tms.ui.waybill.tap
import com.vellario.tms.ui.waybill.tapText
import com.vellario.tms.ui.workbench.widget.MessageCenterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.atomic.AtomicInteger

/** 我的：退出登录、修改头像、联系客服；推送：别名、到达计数、点开通知 */
@RunWith(RobolectricTestRunner::class)
class UserTabAndPushJobsTest {

    @Before
    fun setUp() {
        startApp()
        // 推送的处理链、接收线程的计数和消息分发都是静态的：每个用例像新进程一样从头开始
        QPushBootstrap::class.java.getDeclaredField("mBootstrap").apply { isAccessible = true }.set(null, null)
        // The counter is given a new AtomicInteger at zero rather than cleared, so each test
        // counts arrivals from zero. The badge test relies on this to expect exactly "2" after two
        // deliveries.
        QPushMessageReceiver::class.java.getDeclaredField("sAtomicInteger").apply { isAccessible = true }.set(null, AtomicInteger(0))
        QPushReceiverHandlerProxy::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
    }

    @After
    fun tearDown() {
        // Screens are closed before the server stops.
        closeScreens()
        StubServer.stop()
    }

    /** 承运人已登录：启动页进入主页 */
    private fun mainScreen(): MainActivity {
        // The saved login must be in place before the launcher starts, because the test builds the
        // main screen from whatever intent the launcher starts next.
        savedLogin(1)
        screen(LauncherActivity::class.java)
        // The main screen is returned only after its permission request has been answered, so
        // tests do not run with that request still open.
        return screen(MainActivity::class.java, nextScreen()).also { it.answerPermissionRequest() }
    }

    /** 主页的“我的”标签 */
    private fun userTab(): View {
        val main = mainScreen()
        main.window.decorView.tapText("我的")
        // first throws if no UserFragment is attached, and requireView throws if the fragment has
        // no view yet.
        val tab = main.supportFragmentManager.fragments.first { it is UserFragment }.requireView()
        // The user's name shows up only after the profile has loaded, so taps made after this wait
        // act on a filled tab.
        idleMainUntil { tab.texts().contains("李承运") }
        return tab
    }

    /**
     * Confirms the most recent dialog by clicking its positive button.
     */
    private fun confirmDialog() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.md_positive).performClick()

    @Test
    fun logoutEndsTheSessionAndLeadsToTheRoleChoice() {
        val tab = userTab()
        // The token is captured before logout so the server can be checked later for the session
        // it ended.
        val token = TokenUtil.getToken()
        tab.tap(R.id.iv_right)
        val setting = screen(SettingActivity::class.java, nextScreen())
        setting.tap("btn_logout")
        confirmDialog()
        assertEquals(SelectUserTypeActivity::class.java.name, nextScreen().component?.className)
        assertNull(TokenUtil.getToken())
        // The default passed here is 0, so the expected -1 proves logout wrote -1 and did not
        // simply remove the key.
        assertEquals(-1, SharedUtil.getInt("user_type", 0))
        assertNull(StubServer.store().userOf(token))
    }

    @Test
    fun albumPictureBecomesTheUsersAvatar() {
        val user = StubServer.store().find("users", "id", "u1")
        // The avatar may be absent at first; then before is null and any stored URL differs from
        // it.
        val before = user.get("headImage")?.asString
        val tab = userTab()
        tab.tap(R.id.btn_user_info)
        val info = screen(UserInfoActivity::class.java, nextScreen())
        info.tap("iv_user_head")
        popup().tap(R.id.btn_album)
        // The user-info screen started the picker for a result, and the picker in turn started the
        // album for a result.
        val picker = screen(ImageSelectActivity::class.java, shadowOf(info).nextStartedActivityForResult.intent)
        val album = shadowOf(picker).nextStartedActivityForResult.intent
        // The album's result carries a local photo file as its data Uri and is fed back to the
        // picker.
        shadowOf(picker).receiveResult(album, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File(photoFile()))))
        // This step must come after the previous line, because the picker sets its result code and
        // data only after handling the album result; those are then passed back to the user-info
        // screen.
        shadowOf(info).receiveResult(picker.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idleMainUntil { user.get("headImage")?.asString != before }
        // The new avatar must point under the stub server's files/ path, so the picture was
        // uploaded and not just linked locally.
        assertTrue(user.get("headImage").asString.startsWith(StubServer.baseUrl().resolve("files/").toString()))
    }

    @Test
    fun customerServiceCallsThePhoneTheLauncherFetched() {
        // The phone number is put in the store before the app starts, so the launcher's fetch can
        // pick it up.
        StubServer.store().set("serviceTel", JsonPrimitive("400-600-7788"))
        val tab = userTab()
        // The tap waits until AppConstants.CONTACT_TEL holds the fetched number, because the
        // dialog shows that value.
        idleMainUntil { AppConstants.CONTACT_TEL == "400-600-7788" }
        tab.tap(R.id.btn_contact_service)
        assertEquals("400-600-7788", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.md_content).text.toString())
        confirmDialog()
        val call = nextScreen()
        assertEquals(Intent.ACTION_CALL, call.action)
        // The confirmed dialog places a direct ACTION_CALL to the fetched number, not a
        // dial-screen intent.
        assertEquals("tel:400-600-7788", call.dataString)
    }

    @Test
    fun loginSetsThePushAliasAndTheRoleChoiceRemovesIt() {
        // No login is saved here, so the path runs from the launcher through the role choice to a
        // real password login.
        screen(LauncherActivity::class.java)
        val choice = screen(SelectUserTypeActivity::class.java, nextScreen())
        choice.tap("btn_carrier")
        val login = screen(LoginActivity::class.java, nextScreen())
        login.type("et_account", "13800000001")
        login.type("et_password", "123456")
        login.tap("checkbox")
        login.tap("btn_login")
        // The intent for the screen after login is consumed but not checked; the assertions are
        // about the push registration.
        nextScreen()
        val user = StubServer.store().find("users", "id", "u1")
        // 极光通道：后台凭别名推送，所报的推送类型为 OTHER（0）
        idleMainUntil { user.has("deviceToken") }
        assertEquals(BrandType.OTHER.code(), user.get("pushType").asInt)
        // The alias set on the device must match the targetId the server stored for the user.
        assertEquals(user.get("targetId").asString, JPushInterface.getAlias(app))
        // Opening the role choice is expected to clear the alias, so the test waits until it reads
        // null.
        screen(SelectUserTypeActivity::class.java)
        idleMainUntil { JPushInterface.getAlias(app) == null }
    }

    @Test
    fun arrivingPushesCountOnTheWorkbenchBadge() {
        val main = mainScreen()
        val badge = main.findViewById<TextView>(R.id.tv_message_num)
        JPushInterface.deliverNotification(app, 1, "派车单", "您有新的派车单", null)
        JPushInterface.deliverNotification(app, 2, "派车单", "您有新的派车单", null)
        // Two deliveries with ids 1 and 2 must make the badge visible and show "2".
        idleMainUntil { badge.isShown && badge.text.toString() == "2" }
    }

    @Test
    fun openedPushShowsTheUsersNoticesAndTheBillNoticeBringsTheMainScreenToBillsToReconcile() {
        val main = mainScreen()
        JPushInterface.openNotification(app, 1, "待对账", "货主发来5月账单，请对账", null)
        val center = screen(MessageCenterActivity::class.java, nextScreen())
        // Tapping the bill notice in the message center starts an intent aimed at the main screen.
        center.row("货主发来5月账单，请对账").performClick()
        // 开着的主页收到通知（onNewIntent），换到账单标签的待对账页
        assertSame(main, screenFor<MainActivity>(nextScreen()))
        // The bill pager may not exist until its tab is built. The safe call with == true treats
        // that case as not done yet, and page index 1 is the page to reconcile.
        idleMainUntil { main.findViewById<ViewPager>(R.id.vp_bill)?.let { it.isShown && it.currentItem == 1 } == true }
    }
}
