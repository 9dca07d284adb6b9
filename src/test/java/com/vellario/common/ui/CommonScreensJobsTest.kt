/*
 * Runs each common screen's main job end to end against the stub server. A test logs in a seeded
 * user type, opens a screen by route or by intent, acts on its views, and checks what the screen
 * shows together with what the stub store or one of the app's module classes returns. Screens that
 * a job leads to are mostly stubbed routes, so the next started intent is checked rather than
 * shown; show opens an intent when the following screen's behaviour matters. setUp starts the app
 * and stubs the role choice, and tearDown closes the open screens and then stops the stub server.
 */
package com.vellario.common.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.os.Environment
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.common.R
import com.vellario.common.module.impl.CommonModuleImpl
import com.vellario.common.module.impl.WaybillModuleImpl
import com.vellario.common.ui.activity.WaterCameraLowActivity
import com.vellario.common.utils.MessageUtil
import com.vellario.receive.ui.main.widget.ReceiveMainActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.OtherScreen
import com.vellario.testing.app
import com.vellario.testing.closeScreens
import com.vellario.testing.idleMainUntil
import com.vellario.testing.loginAs
import com.vellario.testing.nextScreen
import com.vellario.testing.open
import com.vellario.testing.routeToOtherScreen
import com.vellario.testing.screen
import com.vellario.testing.show
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.toast
import com.vellario.testing.type
import com.vellario.testing.waitForText
import com.vellario.tms.ui.user.widget.LoginActivity
import com.vellario.tms.ui.waybill.all
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** One test a job of the common screens, each opened by its route as a seeded user. */
@RunWith(RobolectricTestRunner::class)
class CommonScreensJobsTest {

    @Before
    fun setUp() {
        startApp()
        routeToOtherScreen("/app/SelectUserTypeActivity")
    }

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    private fun password(userType: Int) =
        StubServer.store().find("users", "userType", userType.toString()).get("password").asString

    @Test
    fun changePasswordStoresTheNewOneAndReturnsToTheRoleChoice() {
        loginAs(1)
        val screen = open<android.app.Activity>("/common/ChangePasswordActivity")
        screen.findViewById<EditText>(R.id.et_old_password).setText("123456")
        screen.findViewById<EditText>(R.id.et_new_password).setText("abc12345")
        screen.findViewById<EditText>(R.id.et_new_password_again).setText("abc12345")
        screen.findViewById<android.view.View>(R.id.btn_confirm).performClick()
        // Waiting for the screen to finish covers the server round trip, so the stored password is
        // read back only after that.
        idleMainUntil { screen.isFinishing }
        assertEquals("abc12345", password(1))
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast())
        // Success leads to the stubbed role-choice route, which shows up as OtherScreen.
        assertEquals(OtherScreen::class.java.name, nextScreen().component?.className)
    }

    @Test
    fun aReceiverWithoutAPasswordLogsInBySmsSetsOneOnceAndThenLogsInWithIt() {
        // 钱收货 (u8) 没有登录密码：短信验证码登录，我的页给出“设置登录密码”
        val sms = screen(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("USER_CLASSIFY", 3))
        sms.tap("btn_verify_code")
        sms.type("et_phone", "13800000008")
        // The picture code appears in the store only once the screen has asked for it, so the test
        // waits for that key and types its value back.
        idleMainUntil { StubServer.store().get("picCode.login") != null }
        sms.type("et_pic_code", StubServer.store().get("picCode.login").asString)
        sms.tap("btn_get_code")
        idleMainUntil { ShadowToast.getTextOfLatestToast() == "短信验证码已发送到手机13800000008" }
        // The SMS code is read from the store key for this phone number.
        sms.type("et_code", StubServer.store().get("sms.login.13800000008").asString)
        sms.tap("checkbox")
        sms.tap("btn_login")
        // The main screen is shown rather than only checked, because the test goes on to tap
        // through it.
        val main = show<Activity>(nextScreen())
        main.window.decorView.waitForText("我的").tap("我的")
        main.window.decorView.waitForText("设置登录密码").tap("设置登录密码")
        // Resets the toasts first, so that toast() returns this attempt's answer and not an
        // earlier one.
        fun setPassword(screen: Activity): String {
            ShadowToast.reset()
            screen.type("et_password", "qwe12345")
            screen.type("et_password_again", "qwe12345")
            screen.tap("btn_confirm")
            return toast()
        }
        // The first attempt is accepted; the store then holds the new password, and the screen
        // moves on to the stubbed role choice.
        assertEquals("修改成功", setPassword(show(nextScreen())))
        assertEquals("qwe12345", StubServer.store().find("users", "id", "u8").get("password").asString)
        assertEquals(OtherScreen::class.java.name, nextScreen().component?.className)
        // 已有密码，服务端不再让设置（我的页仍按登录时的信息给出“设置登录密码”）
        assertEquals("已设置过登录密码，请修改密码", setPassword(open("/common/SetPasswordActivity")))

        // Logging in with the new password shows the stored value works, and the session's token
        // maps back to u8.
        val login = screen(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("USER_CLASSIFY", 3))
        login.type("et_account", "13800000008")
        login.type("et_password", "qwe12345")
        login.tap("checkbox")
        login.tap("btn_login")
        assertEquals(ReceiveMainActivity::class.java.name, nextScreen().component?.className)
        assertEquals("u8", StubServer.store().userOf(TokenUtil.getToken()).get("id").asString)
    }

    @Test
    fun updateDownloadsTheOfferedApkToTheEndAndStartsItsInstall() {
        loginAs(2)
        val app = RuntimeEnvironment.getApplication()
        // Permission to install packages is granted, so the update path can reach the install
        // intent.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val screen = open<Activity>("/common/AboutUsActivity")
        screen.findViewById<View>(R.id.btn_check_version).performClick()
        // The offer dialog appears after the version-check answer; its positive button starts the
        // download.
        idleMainUntil { ShadowDialog.getLatestDialog() is MaterialDialog }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.md_positive).performClick()
        // The install start marks the end of the download, so the percent text is read from the
        // dialog after it.
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("100%", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_percent).text.toString())
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // 装的是后台给的 files/tms-1.0.1.apk
        assertEquals(262144, app.contentResolver.openInputStream(install.data!!)!!.use { it.readBytes().size })
    }

    @Test
    fun agreementShowsTheTextOfItsType() {
        // TYPE 2 selects the agreement whose text and title are checked below.
        val screen = open<Activity>("/common/ProtocolActivity") { withInt("TYPE", 2) }
        val web = screen.findViewById<WebView>(R.id.web_view)
        // The agreement arrives as HTML data, so the test watches the load with a base URL, not a
        // URL load.
        idleMainUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("司机加入承运人车队后"))
        assertTrue(screen.texts().contains("司机与承运人协议"))
    }

    @Test
    fun bannerOpensItsPageInTheWebScreen() {
        loginAs(1)
        // Fetches the banner through the app's own module with a blocking call, so the screen gets
        // the same name and URL that the app would pass to it.
        val banner = CommonModuleImpl().getBanner().blockingFirst().data!!.list!![0]
        val screen = open<Activity>("/common/WebActivity") { withString("TITLE", banner.name).withString("URL", banner.url) }
        val web = screen.findViewById<WebView>(R.id.web_view)
        idleMainUntil { shadowOf(web).lastLoadedUrl != null }
        // The loaded URL must equal the banner page resolved against the stub server's base URL.
        assertEquals(StubServer.baseUrl().resolve("pages/banner1.html").toString(), shadowOf(web).lastLoadedUrl)
        assertTrue(screen.texts().contains("安全运输月"))
    }

    @Test
    fun noticesListTheUsersNewestFirstClearTheUnreadCountAndOpenTheirTarget() {
        // 收运复核(类型 17)：调度打开通知所指运单的提货审核，有司机交的提货单据
        loginAs(4)
        val notices = open<Activity>("/common/MessageActivity")
        // THI10 showing on the next screen means the driver's pick-up documents loaded there.
        notices.window.decorView.waitForText("收运复核").tap("收运复核")
        show<Activity>(nextScreen()).window.decorView.waitForText("THI10")

        loginAs(2)
        // Adds one unread notice before the list opens; opening the list must bring the count back
        // to 0.
        MessageUtil.addMessageNum()
        // The main route is stubbed before the tap, because the dispatch-sheet notice leads there.
        routeToOtherScreen("/app/MainActivity")
        val screen = open<Activity>("/common/MessageActivity")
        val list = screen.findViewById<RecyclerView>(R.id.list_content)
        // User 2 has five notices.
        idleMainUntil { list.adapter?.itemCount == 5 }
        assertEquals(0, MessageUtil.getUnReadMessage())
        val titles = screen.texts()
        // The expiring-certificate notice comes above the dispatch-sheet notice, newest first.
        assertTrue(titles.indexOf("从业资格证即将过期") < titles.indexOf("派车单"))
        // 派车单(类型 3)：打开主页的运单标签，待接单
        list.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val next = nextScreen()
        assertEquals(OtherScreen::class.java.name, next.component?.className)
        // START_TAB 1 with WAYBILL_STATUS 0 is the waybill tab at awaiting acceptance.
        assertEquals(1, next.getIntExtra("START_TAB", -1))
        assertEquals(0, next.getIntExtra("WAYBILL_STATUS", -1))
    }

    @Test
    fun operatorDetailShowsTheWaybillWithItsFreightThenItsProgress() {
        loginAs(1)
        // Status 0 is passed along with waybill w1.
        val screen = open<Activity>("/common/DetailActivity") { withString("WAYBILL_ID", "w1").withInt("WAYBILL_STATUS", 0) }
        idleMainUntil { screen.texts().contains("YD202405010001") }
        // The freight shows with two decimals, and the carrier name and phone are joined by a tab.
        assertTrue(screen.texts().containsAll(listOf("郑氏贸易", "顺达物流\t13800000001", "粤A12345", "1500.00元", "瓷砖200箱")))
        screen.findViewById<View>(R.id.btn_transport_progress).performClick()
        // The progress step appears after the progress button is tapped.
        idleMainUntil { screen.texts().contains("调度派单") }
    }

    @Test
    fun clientDetailShowsProgressFirstThenTheDeliveryNoteOfEachStop() {
        loginAs(7)
        val screen = open<Activity>("/common/DetailForClientActivity") { withString("WAYBILL_ID", "w5").withInt("WAYBILL_STATUS", 4) }
        // the progress and the waybill's times come in two answers
        idleMainUntil { screen.texts().containsAll(listOf("收货签收", "在途时长 6时35分")) }
        screen.findViewById<View>(R.id.btn_delivery_note).performClick()
        idleMainUntil { screen.texts().contains("运单编号：YD202405050005") }
        // Each electronic note shows its own count, 98.0 and 2.0.
        assertTrue(screen.texts().containsAll(listOf("电子单1", "电子单2", "98.0箱", "2.0箱", "顺德仓")))
        // 电子单的二维码打开运单页
        val qr = screen.window.decorView.all().filterIsInstance<ImageView>().first { it.id == R.id.iv_qr_code && it.drawable is BitmapDrawable }
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        // The bitmap's ARGB pixels go to ZXing's QR reader, whose decode throws if it finds no
        // code.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        // The decoded text must be the waybill page for this number, resolved against the stub
        // server's base URL.
        assertEquals(StubServer.baseUrl().resolve("pages/waybill-YD202405050005.html").toString(), code.text)
    }

    @Test
    fun signPhotoOfAProgressStepOpensTheSignBills() {
        loginAs(5)
        val detail = open<Activity>("/common/DetailForClientActivity") { withString("WAYBILL_ID", "w5").withInt("WAYBILL_STATUS", 4) }
        val steps = detail.findViewById<RecyclerView>(R.id.list_progress)
        // Waits for all five progress steps; the first step's picture is the sign photo that opens
        // the sign bills.
        idleMainUntil { steps.adapter?.itemCount == 5 }
        steps.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_content).performClick()
        val bills = show<Activity>(nextScreen())
        // each sign bill's page fills in when its own answer comes
        idleMainUntil { bills.texts().containsAll(listOf("签收单据", "签收单1", "签收单2", "THI5A", "THI5B", "98.0", "2.0")) }
    }

    @Test
    fun evaluationsOfAFinishedWaybillStaffSeeingTheDriversFirst() {
        loginAs(6)
        val screen = open<Activity>("/common/CheckEvaluationActivity") { withString("WAYBILL_ID", "w5").withBoolean("IS_STAFF", true) }
        idleMainUntil { screen.texts().contains("货物完好") }
        val texts = screen.texts()
        // The range check fails if the first text is missing (index -1), and it also requires the
        // first text to come before the second.
        assertTrue(texts.indexOf("装货及时，货物与单据相符") in 0 until texts.indexOf("司机准时提货，服务好"))
    }

    @Test
    fun complaintWithTypeTextAndPhotoIsKeptAndListedAsTheUsers() {
        loginAs(5)
        val screen = open<Activity>("/common/ComplaintActivity") { withString("WAYBILL_ID", "w5").withString("CAR_NUM", "粤A12345") }
        val types = screen.findViewById<RecyclerView>(R.id.list_complaint_type)
        // Four complaint types load; the first one tapped next is the type whose name is asserted
        // at the end.
        idleMainUntil { types.adapter?.itemCount == 4 }
        types.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        screen.findViewById<EditText>(R.id.et_content).setText("两箱瓷砖破损")
        // 上传图片 -> 拍照：水印相机交回照片
        screen.findViewById<View>(R.id.btn_upload_picture).performClick()
        // The picture choice shows as a popup, and its camera button starts the camera for a
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<View>(R.id.btn_camera).performClick()
        val camera = shadowOf(screen).nextStartedActivityForResult
        // A 40x30 PNG is written to the cache dir and returned under FILE_PATH, the same result
        // key the watermark camera test reads.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("FILE_PATH", photo.path))
        val pictures = screen.findViewById<RecyclerView>(R.id.list_picture)
        // The returned photo appears as one picture in the list before submit.
        idleMainUntil { pictures.adapter?.itemCount == 1 }
        screen.findViewById<View>(R.id.btn_submit).performClick()
        idleMainUntil { screen.isFinishing }
        // Reads the complaints back through the app's module, so the check sees what the server
        // lists for this user.
        val mine = WaybillModuleImpl().getMyComplaint(1, 1, 20).blockingFirst().data!!.list!!
        assertEquals(1, mine.size)
        assertEquals("货物破损", mine[0].typeName)
        assertEquals("两箱瓷砖破损", mine[0].content)
        assertEquals(1, mine[0].imgs!!.size)
    }

    /** A JPEG frame as the camera hands it over. */
    private fun frame(): ByteArray = ByteArrayOutputStream().also {
        // Compresses a grey 64x48 bitmap to JPEG bytes, the form that onPictureTaken receives.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
            .compress(Bitmap.CompressFormat.JPEG, 90, it)
    }.toByteArray()

    @Test
    fun watermarkCameraStampsPlatePlaceAndTimeOnThePhotoAndHandsItBack() {
        loginAs(2)
        val app = RuntimeEnvironment.getApplication()
        // GPS enabled, a given position with its address, and mounted storage are set up before
        // the camera opens.
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        AMapLocationClient.setPosition(23.1626, 113.273, "广东省广州市白云区太和镇物流园8号")
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A bare activity calls openActivity, so the camera's intent can be caught as its
        // started-for-result request.
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        WaterCameraLowActivity.openActivity(caller, "粤A12345", 7)
        val request = shadowOf(caller).nextStartedActivityForResult
        val camera = show<WaterCameraLowActivity>(request.intent)
        // The camera shows the address given above, and the plate passed to openActivity.
        idleMainUntil { camera.texts().contains("广东省广州市白云区太和镇物流园8号") }
        assertTrue(camera.texts().contains("粤A12345"))
        // Feeds the frame straight to the picture callback; the camera then starts its preview for
        // a result.
        camera.onPictureTaken(frame(), null)
        idleMainUntil { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val preview = shadowOf(camera).nextStartedActivityForResult
        val result = show<Activity>(preview.intent)
        result.findViewById<View>(R.id.btn_use_picture).performClick()
        // Robolectric does not hand results between activities by itself, so the preview's result
        // code and intent are passed back to the camera here.
        shadowOf(camera).receiveResult(preview.intent, shadowOf(result).resultCode, shadowOf(result).resultIntent)
        assertTrue(camera.isFinishing)
        // The camera's own result carries the path of the stamped photo, which must not be empty.
        val photo = File(shadowOf(camera).resultIntent.getStringExtra("FILE_PATH")!!)
        assertTrue(photo.length() > 0)
    }
}
