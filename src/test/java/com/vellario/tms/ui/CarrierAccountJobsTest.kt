/*
 * Runs whole account jobs of carrier and driver users against StubServer under Robolectric:
 * registration and its wizard, logins with open invitations, bills, cars, drivers, wallet, bank
 * card, provinces and settings. Tests either tap through real screens with the testing helpers, or
 * call view models directly and await their LiveData by idling the main looper until the answer is
 * posted. Each test then checks rows in StubServer's store or the views shown. The top-level
 * helpers are internal, and CarrierAccountChecksTest uses them too. The private extensions at the
 * end fill multi-page wizard forms by the tag text of a row, not by its position.
 */
package com.vellario.tms.ui

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListPopupWindow
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.qcloud.qclib.widget.customview.wheelview.WheelView
import com.vellario.common.beans.BillCollectVOBean
import com.vellario.common.beans.SubmitDriverLicenseBean
import com.vellario.common.utils.LogcatHelper
import com.vellario.stubserver.StubServer
import com.vellario.testing.DeviceCamera
import com.vellario.testing.idleMainUntil
import com.vellario.testing.loginAs
import com.vellario.testing.nextScreen
import com.vellario.testing.routeToOtherScreen
import com.vellario.testing.app
import com.vellario.testing.closeScreens
import com.vellario.testing.forResult
import com.vellario.testing.getSmsCode
import com.vellario.testing.screen
import com.vellario.testing.setUpDeviceMedia
import com.vellario.testing.tap
import com.vellario.testing.type
import com.vellario.testing.view
import com.vellario.testing.startApp
import com.vellario.testing.texts
import com.vellario.tms.R
import com.vellario.tms.adapters.BillEstimateFreightAdapter
import com.vellario.tms.ui.bill.viewmodel.impl.BillListVMImpl
import com.vellario.tms.ui.bill.viewmodel.impl.CollectRecordVMImpl
import com.vellario.tms.ui.bill.viewmodel.impl.HasCollectVMImpl
import com.vellario.tms.ui.bill.viewmodel.impl.IncludeWaybillVMImpl
import com.vellario.tms.ui.main.widget.MainActivity
import com.vellario.tms.ui.mine.viewmodel.impl.CarInsuranceVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.CarPictureVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.MyCarVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.MyCarrierVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.MyDriverVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.UpdateCarInfoVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.UpdateDriverLicenseVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.UploadDriverLicenseVMImpl
import com.vellario.tms.ui.mine.widget.BindDriverActivity
import com.vellario.tms.ui.mine.widget.BindCarActivity
import com.vellario.tms.ui.mine.widget.MyCarActivity
import com.vellario.tms.ui.mine.widget.MyCarrierActivity
import com.vellario.tms.ui.mine.widget.MyDriverActivity
import com.vellario.tms.ui.waybill.mainScreen
import com.vellario.tms.ui.waybill.opened
import com.vellario.tms.ui.waybill.row
import com.vellario.tms.ui.waybill.tap
import com.vellario.tms.ui.waybill.tapText
import com.vellario.tms.ui.mine.widget.BindMyselfToDriverActivity
import com.vellario.tms.ui.mine.widget.UpdateCarInfoActivity
import com.vellario.tms.ui.mine.widget.UploadDriverLicenseActivity
import com.vellario.tms.ui.waybill.rollOne
import com.vellario.tms.ui.user.viewmodel.impl.BookPathVMImpl
import com.vellario.tms.ui.user.viewmodel.impl.DriverInfoVMImpl
import com.vellario.tms.ui.user.viewmodel.impl.IdCardInfoVMImpl
import com.vellario.tms.ui.user.viewmodel.impl.UserVMImpl
import com.vellario.tms.ui.user.widget.BackgrounderSettingAty
import com.vellario.tms.ui.user.widget.EditBankActivity
import com.vellario.tms.ui.user.widget.LoginActivity
import com.vellario.tms.ui.user.widget.QrCodeActivity
import com.vellario.tms.ui.user.widget.RegisterActivity
import com.vellario.tms.ui.user.widget.SettingActivity
import com.vellario.tms.ui.user.widget.UserInfoActivity
import com.vellario.tms.ui.wallet.widget.ResetPasswordActivity
import com.vellario.tms.ui.wallet.widget.WalletActivity
import com.vellario.tms.ui.waybill.all
import com.vellario.tms.ui.waybill.popup
import com.vellario.tms.widgets.dialog.BindCarrierDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowViewRootImpl
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Both test classes seed data through this store and read results back from it.
 */
internal fun store() = StubServer.store()

/** Shows the screen of the class with the intent's extras (closed by closeScreens). */
internal inline fun <reified T : Activity> screenOf(extras: Intent.() -> Unit = {}): T = screen(T::class.java, Intent(app, T::class.java).apply(extras))

/** The value a view model posts once its call to the backend stand-in is answered. */
internal fun <T> LiveData<T>.await(): T {
    // Any non-null value ends the wait, so a LiveData that already holds an earlier answer returns
    // at once. Callers set it back to null before awaiting a second call.
    idleMainUntil { value != null }
    return value!!
}

internal fun user(id: String): JsonObject = store().find("users", "id", id)

internal fun record(collection: String, id: String): JsonObject = store().find(collection, "id", id)

/** Taps the toolbar's + of the screen, which must be shown, and shows the screen it opens. */
internal fun <T : Activity> plus(from: Activity): T {
    val plus = from.findViewById<View>(R.id.iv_right)
    // performClick works on hidden views as well, so asserting isShown first keeps the test from
    // passing through a + that the user could not see.
    assertTrue(plus.isShown)
    plus.performClick()
    return opened(from)
}

/** One test a job of the carrier's and driver's account work, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class CarrierAccountJobsTest {

    @Before
    fun setUp() {
        startApp()
        // Every test starts from this route; the screens the tests open are shown on top of it.
        routeToOtherScreen("/app/SelectUserTypeActivity")
    }

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    @Test
    fun registrationCreatesTheCarrierAndALoginInTheMiddleResumesAtTheIdCard() {
        val register = screenOf<RegisterActivity>()
        idleMainUntil { store().get("picCode.register") != null }
        register.type("et_phone", "13912345678")
        register.type("et_pic_code", store().get("picCode.register").asString)
        // getSmsCode taps the send button, and the store then keeps the code under sms.register
        // plus the phone, which the next line reads.
        register.getSmsCode("btn_get_code")
        register.type("et_verify_code", store().get("sms.register.13912345678").asString)
        register.type("et_password", "abc12345")
        register.tap("cb_agree")
        register.tap("btn_submit")
        // The ID card choice becoming checked shows that the first page was accepted and the
        // wizard has moved on.
        idleMainUntil { register.findViewById<RadioButton>(R.id.btn_id_card).isChecked }
        val carrier = store().find("users", "phone", "13912345678")
        // load 1 on the new user marks registration as unfinished. The next test sets it by hand
        // to reach the wizard and expects 0 once the wizard is done.
        assertEquals(1, carrier.get("load").asInt)
        // No token is kept after the first page, so the half-registered user is not logged in.
        assertNull(TokenUtil.getToken())

        val login = screenOf<LoginActivity> { putExtra("USER_CLASSIFY", 1) }
        login.type("et_account", "13912345678")
        login.type("et_password", "abc12345")
        login.tap("checkbox")
        login.tap("btn_login")
        // Logging in as that unfinished user opens RegisterActivity again with STATUS 1, not the
        // main screen.
        val next = nextScreen()
        assertEquals(RegisterActivity::class.java.name, next.component?.className)
        assertEquals(1, next.getIntExtra("STATUS", -1))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.OldCamera::class])
    fun idCardPhotosBankAndProvincesOnTheWizardsScreensFinishTheRegistrationAtTheMainScreen() {
        // The camera shadows listed in @Config serve the OCR camera screen once they are installed
        // here.
        DeviceCamera.install()
        val login = screenOf<LoginActivity> { putExtra("USER_CLASSIFY", 1) }
        // Setting load to 1 makes u1 look half registered, so his login lands in the register
        // wizard as in the test above.
        user("u1").addProperty("load", 1)
        login.type("et_account", "13800000001")
        login.type("et_password", "123456")
        login.tap("checkbox")
        login.tap("btn_login")
        val register = screen(RegisterActivity::class.java, nextScreen())
        // Every frame (front, back, and with the holder) goes through the same path. The test taps
        // its picture, picks camera in the popup, takes and confirms the photo on the started
        // screen, then waits for the latest dialog to close before moving to the next frame.
        for (side in listOf(R.id.iv_id_card_main, R.id.iv_id_card_back, R.id.iv_id_card_with_man)) {
            register.findViewById<View>(side).findViewById<View>(R.id.iv_picture).performClick()
            shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_camera).performClick()
            register.forResult {
                tap("btn_take_photo")
                idleMainUntil { view("btn_result_confirm").isShown }
                tap("btn_result_confirm")
            }
            idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        }
        // 上传的是相机拍下、转正了的照片（640×480 的画面竖过来）
        val front = StubServer.baseUrl().resolve("files/up1.png").toURL().readBytes()
        BitmapFactory.decodeByteArray(front, 0, front.size).let { assertEquals(listOf(480, 640), listOf(it.width, it.height)) }
        register.tap("btn_next")
        // The title of the check page appearing shows that btn_next moved the wizard on.
        idleMainUntil { register.texts().contains("核对身份信息") }

        // 换页时前一页只是藏起来：点的是显示着的视图；确认框显示了提示再点它的确定
        val page = register.window.decorView
        // The wait ends only when the latest dialog is showing and holds the text, so an older
        // dialog without that text does not end it.
        fun dialogShows(text: String) = idleMainUntil { ShadowDialog.getLatestDialog().let { it.isShowing && texts(it.window!!.decorView).contains(text) } }
        // 核对页的行：值为空时显示提示的输入框或文字（识别不出，用户自己填）
        fun field(hint: String): TextView {
            fun find() = page.all().firstOrNull { it is TextView && it.isShown && it.hint?.toString() == hint } as TextView?
            idleMainUntil { find() != null }
            return find()!!
        }
        field("请输入姓名").text = "李承运"
        field("请输入身份证号").text = "440106198001011230"
        // The gender row opens a list dialog, and tapping a text in that dialog picks it.
        field("请选择性别").performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.tapText("男")
        field("请输入民族").text = "汉"
        field("请输入地址").text = "广州市天河区体育西路1号"
        // 签发日期：去年的今天；失效日期：明年的今天
        for ((hint, back) in listOf("请选择签发日期" to true, "请选择失效日期" to false)) {
            field(hint).performClick()
            idleMainUntil { popup().isShown }
            // The first wheel of the date picker is rolled one step: back for the issue date and
            // forward for the expiry date.
            popup().all().filterIsInstance<WheelView>().first().rollOne(back)
            popup().tap(R.id.btn_picker_finish)
        }
        // Confirming opens a check dialog, so the test waits for its prompt before tapping
        // btn_confirm.
        page.tapText("确认无误")
        dialogShows("请核对识别出的信息是否正确")
        register.tap("btn_confirm")

        idleMainUntil { register.texts().contains("填写银行卡") }
        // The window is given focus by hand because the bank suggestions pop up only in a focused
        // window.
        Shadow.extract<ShadowViewRootImpl>(page.viewRootImpl).callWindowFocusChanged(true)
        (register.view("et_bank_name") as AutoCompleteTextView).pickTheOnlySuggestion("中国建设")
        register.type("et_open_bank", "天河支行")
        register.type("et_card_num", "6217000010001234567")
        page.tapText("下一步")
        dialogShows("请核对识别出的信息是否正确")
        register.tap("btn_confirm")

        // Both province rows are tapped to select them, and their codes appear in routeList below.
        register.row("广东省").performClick()
        register.row("上海市").performClick()
        register.tap("btn_select_ok")
        dialogShows("注册成功")
        register.tap("btn_finish")
        assertEquals(MainActivity::class.java.name, nextScreen().component?.className)

        // The end of the wizard sets load back to 0.
        assertEquals(0, user("u1").get("load").asInt)
        // The token the app keeps now maps to u1 in the store.
        assertEquals("u1", store().userOf(TokenUtil.getToken())?.get("id")?.asString)
        // 完成 also sets the push alias, whose call carries this token: it reaches the server before the token goes
        idleMainUntil { user("u1").has("deviceToken") }
        // 绑卡后注册已结束：不带 token 的调用不再算作他的
        TokenUtil.clearToken()
        assertEquals("登录已失效，请重新登录", BookPathVMImpl().apply { save("310000") }.saveRes.await().message)
        // The account row holds what the three wizard pages entered: the ID card, the bank and
        // both province codes.
        val account = record("accounts", "u1")
        assertEquals(listOf("李承运", "440106198001011230"), account.getAsJsonObject("idCard").let { listOf(it.get("name").asString, it.get("idCard").asString) })
        assertEquals(listOf("中国建设银行", "6217000010001234567"), account.getAsJsonObject("bank").let { listOf(it.get("bankName").asString, it.get("cardNo").asString) })
        assertEquals(setOf("440000", "310000"), account.getAsJsonArray("routeList").map { it.asString }.toSet())
    }

    @Test
    fun driverAcceptsTheFleetInvitationShownAtLogin() {
        // An invitation with status 0 from u3 to u2 is open before the login.
        store().add("carrierInvites", JsonObject().apply {
            addProperty("carrierId", "u3"); addProperty("carrierName", "赵氏运输"); addProperty("driverId", "u2"); addProperty("status", 0)
        })
        val login = screenOf<LoginActivity> { putExtra("USER_CLASSIFY", 1) }
        login.type("et_account", "13800000002")
        login.type("et_password", "123456")
        login.tap("checkbox")
        login.tap("btn_login")
        // The login shows BindCarrierDialog for the open invitation before any move to the main
        // screen.
        idleMainUntil { (ShadowDialog.getLatestDialog() as? BindCarrierDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).any { it.contains("赵氏运输") })
        // The agreement is ticked and then confirm is tapped, which accepts the invitation and
        // goes on to MainActivity.
        dialog.findViewById<View>(R.id.cb_agree).performClick()
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals(MainActivity::class.java.name, nextScreen().component?.className)
        assertTrue(record("drivers", "u2").getAsJsonArray("carrierIds").toString().contains("u3"))
    }

    @Test
    fun billsListByTypeWithTheirTotalAndCollectedOnesByMonth() {
        loginAs(1)
        // type 1 lists the estimated freight bills. totalValue is read without awaiting because it
        // is taken only after listValue arrives, from the same load.
        val estimate = BillListVMImpl().apply { type = 1; loadData(true) }
        assertEquals(listOf("YD202405020002", "YD202405030003"), estimate.listValue.await().list!!.map { it.orderWaybillNo })
        assertEquals(3000.0, estimate.totalValue.value!!.totalPrices, 0.001)
        // Collected bills are filtered by the month in date, and the earlier month has none.
        val may = HasCollectVMImpl().apply { date = "2024-05"; loadData(true) }
        assertEquals("ZD202405200001", may.listValue.await().list!!.single().carrierBillNo)
        assertEquals(1530.0, may.totalValue.value!!.totalPrices, 0.001)
        val april = HasCollectVMImpl().apply { date = "2024-04"; loadData(true) }
        assertTrue(april.listValue.await().list!!.isEmpty())

        // 按收货地区筛选（广东省/佛山市/顺德区），如运单列表：预估运费只剩送往顺德的
        val main = mainScreen(1, 2)
        // The names are read from the estimate adapter's mList itself, so the filter's effect is
        // checked without depending on which rows are laid out.
        fun estimated() = main.window.decorView.all().filterIsInstance<RecyclerView>().first { it.adapter is BillEstimateFreightAdapter }
            .let { list -> (list.adapter as BillEstimateFreightAdapter).mList.map { it.orderWaybillNo } }
        idleMainUntil { estimated() == listOf("YD202405020002", "YD202405030003") }
        main.window.decorView.tap(R.id.btn_filter)
        val filter = popup()
        filter.tap(R.id.btn_receive_address)
        // Each level of the area list appears only after the level above it is tapped, so every
        // place is waited for before it is tapped.
        for (place in listOf("广东省", "佛山市", "顺德区")) {
            idleMainUntil { popup().all().any { it is TextView && it.text.toString() == place } }
            popup().tapText(place)
        }
        filter.tap(R.id.btn_search)
        // Only the waybill sent to that district is left after btn_search.
        idleMainUntil { estimated() == listOf("YD202405020002") }
    }

    @Test
    fun aConfirmedBillMovesToTheReconciledTab() {
        loginAs(1)
        val toReconcile = BillListVMImpl().apply { type = 2; loadData(true) }
        val bill = toReconcile.listValue.await().list!!.single()
        // 1530 is also the collected total that the bills test expects for its collected month.
        assertEquals(1530.0, bill.amountPay, 0.001)
        toReconcile.pass(bill.id!!)
        assertTrue(toReconcile.passRes.await().isHandle)
        // type 3 lists reconciled bills, and the confirmed waybill is among them.
        val reconciled = BillListVMImpl().apply { type = 3; loadData(true) }
        assertTrue(reconciled.listValue.await().list!!.any { it.orderWaybillNo == "YD202405040004" })
    }

    @Test
    fun refusedBillIsDisputedOnTheServer() {
        val main = mainScreen(1, 2)
        main.window.decorView.tapText("待对账")
        // The row's refuse button opens a confirm dialog, which is checked for its question before
        // confirming.
        main.row("YD202405040004").tap(R.id.btn_refuse)
        val ask = ShadowDialog.getLatestDialog()
        assertTrue(texts(ask.window!!.decorView).contains("确定对此账单有异议吗？"))
        ask.findViewById<View>(R.id.btn_confirm).performClick()
        // The wait needs a dialog other than the confirm one, showing the result text, before the
        // store is read.
        idleMainUntil { ShadowDialog.getLatestDialog().let { it !== ask && it.isShowing && texts(it.window!!.decorView).contains("已提交异议") } }
        assertEquals(4, record("carrierBills", "b3").get("type").asInt)
    }

    @Test
    fun collectedBillShowsItsWaybillsAndCollectionRecords() {
        loginAs(1)
        val waybills = IncludeWaybillVMImpl().apply { id = "p1"; loadData() }
        assertEquals("YD202405050005", waybills.listValue.await().list!!.single().orderWaybillNo)
        val records = CollectRecordVMImpl().apply { id = "p1"; loadData() }
        // The two payments add up to the bill's total: 1000 + 530 = 1530.
        assertEquals(listOf(1000.0, 530.0), records.listValue.await().map { it.payMoney })
        // The detail screen gets its bill as a bean in the INFO extra and shows its number.
        val detail = screenOf<com.vellario.tms.ui.bill.widget.DetailActivity> {
            putExtra("INFO", BillCollectVOBean().apply { id = "p1"; carrierBillNo = "ZD202405200001" })
        }
        assertTrue(detail.texts().contains("ZD202405200001"))
    }

    @Test
    fun personalCentreShowsWalletCarsAndDrivers() {
        loginAs(1)
        val info = UserVMImpl().apply { loadData() }.userInfo.await()
        assertEquals(1, info.walletStatus)
        assertEquals(3280.5, info.balance, 0.001)
        // The personal centre answer lists the plate numbers of the user's cars and the names of
        // his drivers as plain strings.
        assertEquals(listOf("粤A12345", "粤A67890"), info.camionList)
        assertEquals(listOf("王司机", "刘师傅"), info.driverList)
        assertEquals("2035-06-01", info.expiryDate)
    }

    @Test
    fun qrCodeShowsTheCodeTheServerMadeForTheUser() {
        loginAs(2)
        val info = UserVMImpl().apply { loadData() }.userInfo.await()
        val screen = screenOf<QrCodeActivity> { putExtra("QR_CODE", info.qrcode); putExtra("USER_NAME", info.name) }
        val bitmap = (screen.findViewById<ImageView>(R.id.iv_qr_code).drawable as BitmapDrawable).bitmap
        // The view's bitmap is copied into an int array of width × height pixels with a stride of
        // one row, which is the form RGBLuminanceSource takes.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        // ZXing decodes the picture itself, so the test checks the text that was encoded, not just
        // that an image is shown.
        val code = QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels))))
        assertEquals("tms://user/u2", code.text)
        assertTrue(screen.texts().contains("王司机"))
    }

    @Test
    fun walletOpensTheUsersWalletPage() {
        loginAs(2)
        val screen = screenOf<WalletActivity>()
        val web = screen.findViewById<WebView>(R.id.web_view)
        idleMainUntil { shadowOf(web).lastLoadedUrl != null }
        // The WebView loads a per-user page from StubServer, and opening the wallet leaves
        // walletStatus 1 in u2's account row.
        assertEquals(StubServer.baseUrl().resolve("pages/wallet-u2.html").toString(), shadowOf(web).lastLoadedUrl)
        assertEquals(1, record("accounts", "u2").get("walletStatus").asInt)
        val page = java.net.URL(shadowOf(web).lastLoadedUrl).readText()
        assertTrue(page.contains("王司机的钱包"))
    }

    @Test
    fun payPasswordResetIsLocal() {
        loginAs(1)
        val screen = screenOf<ResetPasswordActivity>()
        // 输完六位密码：旧密码，新密码两次
        for (input in listOf("111111", "222222", "222222")) {
            // finishInput is called by reflection, with the String parameter type given so the
            // right method is found.
            ReflectionHelpers.callInstanceMethod<Unit>(screen, "finishInput", ReflectionHelpers.ClassParameter.from(String::class.java, input))
        }
        // The toast and the screen finishing are the only results checked; no store row is read.
        assertEquals("支付密码重置成功", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun driverAcceptsAnInvitationThenLeavesTheFleet() {
        store().add("carrierInvites", JsonObject().apply {
            addProperty("carrierId", "u3"); addProperty("carrierName", "赵氏运输"); addProperty("driverId", "u2"); addProperty("status", 0)
        })
        loginAs(2)
        val carriers = MyCarrierVMImpl().apply { loadData() }
        // The driver's list shows his bound carrier with status 1 and the new invitation with
        // status 0.
        assertEquals(listOf("顺达物流" to 1, "赵氏运输" to 0), carriers.listValue.await().list!!.map { it.name to it.status })
        // Code 1 accepts u3's invitation and, after the reset, code 3 leaves u1, so carrierIds
        // ends with only u3.
        carriers.handleInvite("u3", 1)
        assertTrue(carriers.inviteRes.await().isHandle)
        carriers.inviteRes.value = null
        carriers.handleInvite("u1", 3)
        assertTrue(carriers.inviteRes.await().isHandle)
        assertEquals("[\"u3\"]", record("drivers", "u2").get("carrierIds").toString())
        loginAs(3)
        // Seen from u3, the driver is listed as confirmed.
        assertTrue(MyDriverVMImpl().apply { loadData() }.listValue.await().list!!.any { it.name == "王司机" && it.isConfirm })
    }

    @Test
    fun driverRefusesAFleetsInvitationInHisFleets() {
        store().add("carrierInvites", JsonObject().apply {
            addProperty("carrierId", "u3"); addProperty("carrierName", "赵氏运输"); addProperty("driverId", "u2"); addProperty("status", 0)
        })
        loginAs(2)
        val fleets = screenOf<MyCarrierActivity>()
        fleets.row("赵氏运输").tap(R.id.btn_invite)
        // The invite button opens a dialog whose refuse button sends the answer, and the status is
        // stored as 2.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_refuse).performClick()
        idleMainUntil { ShadowToast.getTextOfLatestToast() == "操作成功" }
        assertEquals(2, store().list("carrierInvites").single { it.get("driverId").asString == "u2" }.get("status").asInt)
    }

    @Test
    fun carsListAndAnUnboundCarLeavesTheList() {
        loginAs(1)
        val cars = MyCarVMImpl().apply { loadData() }
        assertEquals(listOf("粤A12345", "粤A67890"), cars.listValue.await().list!!.map { it.plateNo })
        // Unbinding car2 removes it from a fresh load of the list.
        cars.unBind("car2")
        assertTrue(cars.unBindValue.await().isHandle)
        assertEquals(listOf("粤A12345"), MyCarVMImpl().apply { loadData() }.listValue.await().list!!.map { it.plateNo })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.OldCamera::class])
    fun carAddedFromThePlusThroughTheWizardIsInTheCarList() {
        DeviceCamera.install()
        loginAs(1)
        // plus checks that the car list shows its + and returns the bind screen it opened.
        val bind = plus<BindCarActivity>(screenOf<MyCarActivity>())
        // 行驶证主页：OCR 相机拍下，什么也没识别出，用户照证填写
        bind.photographWithTheOcrCamera()
        bind.choose("车辆排放标准", "国六")
        bind.fill("车牌号", "粤A55555")
        bind.choose("车辆类型", "冷藏车")
        for ((tag, text) in listOf("所有人" to "李承运", "住址" to "广州市天河区体育西路1号", "使用性质" to "货运", "品牌型号" to "解放CA5180",
                "车辆识别代号" to "LFNA4LAA5JAD12345", "发动机号码" to "CA6DM2")) bind.fill(tag, text)
        // Registration two years back and issue one year back, each at today's month and day.
        bind.pickDate("注册日期", -2)
        bind.pickDate("发证日期", -1)
        bind.tapShown(R.id.btn_next)
        // 行驶证副页：车长在选车长页选，检验有效期到明年
        idleMainUntil { bind.texts().contains("上传行驶证副页") }
        bind.photographWithTheOcrCamera()
        // The length value starts a screen for result, where a row is picked and submitted.
        bind.formRow("车长(米)").tap(R.id.tv_value)
        bind.forResult {
            row("9.6米").performClick()
            tap("btn_submit")
        }
        bind.pickDate("强制报废期止", 10)
        bind.pickDate("检验有效期至", 1)
        bind.tapShown(R.id.btn_next)
        // 道路运输证（或 IC 卡，二者交其一；不是牵引车，没有挂车页）
        idleMainUntil { bind.texts().contains("道路运输证号") }
        bind.photographWithTheOcrCamera()
        for ((tag, text) in listOf("道路运输证号" to "440100123456", "业户名称" to "李承运", "地址" to "广州市天河区体育西路1号", "车牌号" to "粤A55555",
                "经营许可证" to "粤交运管许可穗字440100001", "车辆类型" to "冷藏车", "经营范围" to "道路普通货物运输")) bind.fill(tag, text)
        bind.pickDate("发证日期", -1)
        bind.tapShown(R.id.btn_submit)
        // Submitting the last page shows a check dialog, and its confirm sends the car.
        idleMainUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts()?.contains("请核对识别出的信息是否正确") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idleMainUntil { ShadowToast.getTextOfLatestToast() == "绑定车辆成功" }
        assertTrue(bind.isFinishing)

        // The inspection date was rolled one year ahead with month and day kept, so the stored
        // expiry is next year's year-month.
        val expiry = java.text.SimpleDateFormat("yyyy-MM").format(java.util.Calendar.getInstance().apply { add(java.util.Calendar.YEAR, 1) }.time)
        assertTrue(screenOf<MyCarActivity>().row("粤A55555").texts().contains("冷藏车"))
        val car = store().find("cars", "plateNo", "粤A55555")
        // vehicleType 3 and emissionStandard e6 are the values stored for the chosen type and
        // standard, and carLength keeps 9.6.
        assertEquals(listOf("3", "9.6", expiry, "e6"), listOf("vehicleType", "carLength", "expiringDate", "emissionStandard").map { car.get(it).asString })
        // Each of the three photo fields names a file that StubServer serves with some bytes.
        assertTrue(listOf("leftImg", "rightImg", "operationImg").all { uploaded(car.get(it).asString).isNotEmpty() })
    }

    @Test
    fun licenceValidityAndPhotosAreKeptAndShownBack() {
        loginAs(1)
        // 我的车辆和类型 31 的通知打开的页：行驶证、营运证的有效期和照片
        val page = screenOf<UpdateCarInfoActivity> { putExtra("ID", "car1") }
        // The page shows both expiry dates and all three photos that the store starts with for
        // car1.
        idleMainUntil { page.texts().containsAll(listOf("2030-06-30", "2030-12-31")) }
        assertTrue(listOf(R.id.iv_left_pic, R.id.iv_right_pic, R.id.iv_ic_pic).all { page.findViewById<View>(it).isShown })
        val vm = UpdateCarInfoVMImpl().apply { id = "car1" }
        vm.submit("2027-01-31", "up1.png", "up2.png", "2026-06-30", "up3.png", "", "", "")
        assertTrue(vm.submitRes.await().isHandle)
        val shown = UpdateCarInfoVMImpl().apply { id = "car1"; loadData() }.dataValue.await()
        assertEquals("2027-01-31", shown.camion!!.expiringDate)
        // An image is shown back as a URL ending in files/ plus the uploaded name.
        assertTrue(shown.camion!!.rightImg!!.endsWith("files/up2.png"))
        assertEquals("2026-06-30", shown.certificate!!.expiringDate)
    }

    @Test
    fun insuranceIsKeptAndShownBack() {
        loginAs(1)
        // The photos are sent as one string joined with semicolons and come back as a two-item
        // list.
        CarInsuranceVMImpl().apply { id = "car1"; submit("50000", "2025-03-01", "平安保险", "up1.png;up2.png") }.submitRes.await()
        val shown = CarInsuranceVMImpl().apply { id = "car1"; getInsurance() }.insuranceValue.await()
        assertEquals(listOf("50000", "2025-03-01", "平安保险"), listOf(shown.insuredAmount, shown.insuredDate, shown.insuredCompany))
        assertEquals(2, shown.list!!.size)
        // After the submit, the car list marks car1 as having a policy image.
        assertTrue(MyCarVMImpl().apply { loadData() }.listValue.await().list!!.first { it.id == "car1" }.policyInsuranceImg)
    }

    @Test
    fun carPhotosAreKeptAndShownBack() {
        loginAs(1)
        // The three names go joined by semicolons and come back in the same order as ids.
        CarPictureVMImpl().apply { id = "car2"; submit("up7.png;up8.png;up9.png") }.submitRes.await()
        val shown = CarPictureVMImpl().apply { id = "car2"; getPicture() }.listPicture.await()
        assertEquals(listOf("up7.png", "up8.png", "up9.png"), shown.map { it.id })
    }

    @Test
    fun driversListAndAnUnboundDriverLeavesTheList() {
        loginAs(1)
        val drivers = MyDriverVMImpl().apply { loadData() }
        val rows = drivers.listValue.await().list!!
        assertEquals(listOf("王司机", "刘师傅"), rows.map { it.name })
        // rows[1] is the second driver; after the unbind only the first is left.
        drivers.unBind(rows[1])
        assertTrue(drivers.unBindValue.await().isHandle)
        assertEquals(listOf("王司机"), MyDriverVMImpl().apply { loadData() }.listValue.await().list!!.map { it.name })
    }

    @Test
    fun newPhoneInvitedFromThePlusIsAPendingDriver() {
        loginAs(1)
        val drivers = screenOf<MyDriverActivity>()
        drivers.row("王司机")
        val screen = plus<BindDriverActivity>(drivers)
        idleMainUntil { screen.findViewById<View>(R.id.et_name) != null }
        screen.type("et_name", "陈师傅")
        screen.type("et_phone", "13700001111")
        screen.tap("cb_agree")
        screen.tap("btn_submit")
        // The success dialog counts one added driver, and the new phone then sits in the list with
        // the unconfirmed remark.
        idleMainUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts()?.contains("已成功添加1位司机") == true }
        val pending = MyDriverVMImpl().apply { loadData() }.listValue.await().list!!.single { it.tel == "13700001111" }
        assertEquals("司机未确认-资料未填写", pending.remark)
    }

    @Test
    fun bindMyselfMakesTheCarrierACarrierAndDriver() {
        loginAs(1)
        // user_type is written before the screen opens; with it set, the screen's view model
        // reports isBindMyself.
        SharedUtil.writeInt("user_type", 1)
        val screen = screenOf<BindMyselfToDriverActivity>()
        val vm = ViewModelProviders.of(screen).get(UploadDriverLicenseVMImpl::class.java)
        assertTrue(vm.isBindMyself)
        vm.submit(SubmitDriverLicenseBean().apply { name = "李承运"; driverClass = "A2"; driverValidBeginDate = "2020-01-01"; driverValidEndDate = "2030-01-01" })
        // The success of the submit arrives through errorValue, and the user's userType becomes 3.
        assertTrue(vm.errorValue.await().isHandle)
        assertEquals(3, user("u1").get("userType").asInt)
        assertTrue(MyDriverVMImpl().apply { loadData() }.listValue.await().list!!.any { it.isOneself })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun driverWithoutAWalletCompletesHisLicenceWithPhotosFromTheAlbum() {
        setUpDeviceMedia()
        val main = mainScreen(2, 3)
        // 去开通 on the main screen marks a driver without a wallet, and tapping the wallet then
        // opens the licence upload.
        idleMainUntil { main.texts().contains("去开通") }
        main.tap("btn_my_wallet")
        val upload = opened<UploadDriverLicenseActivity>(main)
        // 驾照的照片：应用自己的相册列出手机里的照片（新的在前），点第一张，裁剪，使用
        upload.tapShown(R.id.iv_picture)
        popup().tap(R.id.btn_album)
        // The started screen starts its own screen for result, where the first shown iv_image is
        // picked. Back on the outer screen, crop confirm and result confirm hand the photo to the
        // upload page.
        upload.forResult {
            forResult {
                idleMainUntil { window.decorView.all().any { it.id == R.id.iv_image && it.isShown } }
                tapShown(R.id.iv_image)
            }
            tap("btn_crop_confirm")
            tap("btn_result_confirm")
        }
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
        for ((tag, text) in listOf("姓名" to "王司机", "身份证号" to "440304198506121230", "住址" to "深圳市南山区科技园南路1号", "准驾车型" to "A1")) upload.fill(tag, text)
        upload.pickDate("出生日期", -40)
        upload.pickDate("初次领证日期", -10)
        upload.pickDate("有效期限开始日期", -5)
        upload.pickDate("有效期限结束日期", 5)
        // 从业资格证：号码和相册里的一张照片
        upload.type("et_employment", "440304198506121230")
        upload.tap("btn_add_employment")
        popup().tap(R.id.btn_album)
        // The employment photo is picked from a single screen for result by its first shown
        // iv_photo.
        upload.forResult {
            idleMainUntil { window.decorView.all().any { it.id == R.id.iv_photo && it.isShown } }
            tapShown(R.id.iv_photo)
        }
        idleMainUntil { upload.view("iv_employment_pic").isShown }
        upload.tap("btn_submit")
        idleMainUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts()?.contains("请核对识别出的信息是否正确") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        idleMainUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts()?.contains("上传驾照成功") == true }
        ShadowDialog.getLatestDialog().window!!.decorView.tapText("确定")
        assertTrue(upload.isFinishing)

        val driver = record("drivers", "u2")
        // The end date was rolled five years ahead from today with month and day kept, so it
        // equals today plus five years.
        val end = java.text.SimpleDateFormat("yyyy-MM-dd").format(java.util.Calendar.getInstance().apply { add(java.util.Calendar.YEAR, 5) }.time)
        assertEquals(listOf("A1", end), listOf(driver.get("driverClass").asString, driver.get("driverValidEndDate").asString))
        // 上传的是手机里最新的那张照片（橙色），裁剪过
        val licence = uploaded(driver.get("driverCardImage").asString)
        val middle = BitmapFactory.decodeByteArray(licence, 0, licence.size).let { it.getPixel(it.width / 2, it.height / 2) }
        // Shifting by 16 and 8 and masking with 0xff gives the red, green and blue bytes of the
        // centre pixel. Each byte must lie within 8 of 200, 120 and 50, which leaves room for the
        // re-encoding after the crop. The pixel's hex is the failure message.
        assertTrue(Integer.toHexString(middle), listOf(200 to (middle shr 16), 120 to (middle shr 8), 50 to middle).all { (want, got) -> kotlin.math.abs(want - (got and 0xff)) <= 8 })
        assertTrue(uploaded(driver.get("qualificationCertificateImage").asString).isNotEmpty())
    }

    /**
     * Reads the bytes that StubServer serves for an uploaded name.
     */
    private fun uploaded(name: String) = StubServer.baseUrl().resolve("files/$name").toURL().readBytes()

    /** Taps the first shown view of the id (a wizard hides the pages it left), or its clickable parent, as a finger does. */
    private fun Activity.tapShown(id: Int) {
        val view = window.decorView.all().first { it.id == id && it.isShown }
        // generateSequence starts with the view itself, so a clickable view is tapped directly.
        // Otherwise the nearest clickable parent gets the click, and first throws if no view up
        // the chain is clickable.
        generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
        idleMainUntil { true }
    }

    /** Focuses the bank field as a tap does (its four banks load then), types [typed] and taps the one suggestion left. */
    private fun AutoCompleteTextView.pickTheOnlySuggestion(typed: String): android.widget.TextView {
        requestFocusFromTouch()
        // Focus from touch starts the load of four banks. After it, the typed prefix filters them
        // down to one row in the popup's list, which is read from the private mPopup field and
        // clicked at position 0.
        idleMainUntil { adapter.count == 4 }
        setText(typed)
        idleMainUntil { isPopupShowing }
        val suggestions = ReflectionHelpers.getField<ListPopupWindow>(this, "mPopup").listView!!
        idleMainUntil { suggestions.childCount == 1 }
        val row = suggestions.getChildAt(0) as android.widget.TextView
        suggestions.performItemClick(row, 0, 0)
        return row
    }

    /** The row of the shown form that shows the tag, the form scrolled down to it as the user does. */
    private fun Activity.formRow(tag: String): View {
        // Only laid-out rows are children of the RecyclerView, so the form is scrolled down by
        // half its height until a row with the tag is attached or it cannot scroll further. Then a
        // missing tag fails with error.
        val form = window.decorView.all().filterIsInstance<RecyclerView>().first { it.isShown }
        fun row() = (0 until form.childCount).map { form.getChildAt(it) }.firstOrNull { it.texts().contains(tag) }
        while (row() == null && form.canScrollVertically(1)) form.scrollBy(0, form.height / 2)
        return row() ?: error("no row $tag")
    }

    /**
     * The row's et_value EditText gets the text directly, without key events.
     */
    private fun Activity.fill(tag: String, text: String) = formRow(tag).findViewById<EditText>(R.id.et_value).setText(text)

    /** Taps the row and picks the item in the list dialog it opens (once its list is loaded). */
    private fun Activity.choose(tag: String, item: String) {
        formRow(tag).tap(R.id.tv_value)
        // The list dialog loads its items after it opens, so the item's text is waited for before
        // it is tapped.
        idleMainUntil { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.texts()?.contains(item) == true }
        ShadowDialog.getLatestDialog().window!!.decorView.tapText(item)
    }

    /** Taps the row and, in the date picker it opens, rolls the year wheel to this year plus [years] (month and day as shown), 确定. */
    private fun Activity.pickDate(tag: String, years: Int) {
        formRow(tag).tap(R.id.tv_value)
        val wheel = popup().all().filterIsInstance<WheelView>().first()
        val year = (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + years).toString()
        var rolls = 0
        // Years are compared as strings, which for four-digit years orders them the same as
        // numbers. From this year, a target of years = -2 takes two back rolls. After 100 rolls
        // the loop stops whatever the wheel shows, and the picker then confirms that year.
        while (wheel.getSelectedItem() != year && rolls++ < 100) wheel.rollOne(back = wheel.getSelectedItem() > year)
        popup().tap(R.id.btn_picker_finish)
    }

    /** The shown picture frame's 拍照: the OCR camera takes the photo, 使用照片 hands it to the page, which uploads it. */
    private fun Activity.photographWithTheOcrCamera() {
        // The same camera path as the ID card frames: picture, camera in the popup, take and
        // confirm on the started screen, then wait for the dialog to close.
        tapShown(R.id.iv_picture)
        popup().tap(R.id.btn_camera)
        forResult {
            tap("btn_take_photo")
            idleMainUntil { view("btn_result_confirm").isShown }
            tap("btn_result_confirm")
        }
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing != true }
    }

    @Test
    fun licenceValidityIsUpdated() {
        loginAs(1)
        val vm = UpdateDriverLicenseVMImpl().apply { id = "d3" }
        // A successful submit arrives through errorValue, and d3's end date in the store changes.
        vm.submit("2022-03-01", "2032-03-01", "up1.png")
        assertTrue(vm.errorValue.await().isHandle)
        assertEquals("2032-03-01", record("drivers", "d3").get("driverValidEndDate").asString)
    }

    @Test
    fun idCardAndDriverLicenceInfoAreShown() {
        loginAs(3)
        // Both answers arrive as lists of rows, and each is searched for one value that the store
        // holds for u3.
        val idCard = IdCardInfoVMImpl().apply { getIdCardInfo() }.idCardInfo_2.await().list!!
        assertTrue(idCard.any { it.value == "440304197505051234" })
        val licence = DriverInfoVMImpl().apply { getDriverInfo() }.driverLicenseInfo.await().list!!
        assertTrue(licence.any { it.value == "B2" })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // 窗口按真实的方式显示（下拉候选只在输入框的窗口可见时弹出）
    fun bankPickedFromTheSuggestionsAndTheCardAreStoredAndMyBankCardShowsIt() {
        loginAs(1)
        // 一次没有数据的注册回复留下了空的临时 token：绑卡后仍用自己的 token
        SharedUtil.writeString("user_temp_token", "")
        // The token is kept here so the end can assert that binding a card did not replace it.
        val token = TokenUtil.getToken()
        // 我的 → 个人信息, with the user's name and card as UserFragment hands them on
        val info = screenOf<UserInfoActivity> { putExtra("USER_NAME", "李承运").putExtra("BANK", "6222020200112233445") }
        info.tap("item_bank")
        // The edit screen is started for result, so its intent is taken from the shadow and shown
        // as its own screen.
        val edit = shadowOf(info).nextStartedActivityForResult
        val screen = screen(EditBankActivity::class.java, edit.intent)
        // 在最上面的页面有窗口焦点（下拉候选只在有焦点时弹出）
        Shadow.extract<ShadowViewRootImpl>(screen.window.decorView.viewRootImpl).callWindowFocusChanged(true)
        val row = (screen.view("et_bank_name") as AutoCompleteTextView).pickTheOnlySuggestion("中国建设")
        assertEquals("中国建设银行", row.text)
        screen.type("et_card_num", "6217000010001234567")
        screen.tap("btn_submit")
        screen.tap("btn_confirm")
        idleMainUntil { screen.isFinishing }

        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        // receiveResult delivers the edit screen's result to the info screen, which then masks the
        // card: a 19-digit number keeps its first four and last four digits with four stars
        // between.
        shadowOf(info).receiveResult(edit.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertTrue(info.texts().contains("6217****4567"))
        val stored = record("accounts", "u1").getAsJsonObject("bank")
        assertEquals("中国建设银行", stored.get("bankName").asString)
        assertEquals("6217000010001234567", stored.get("cardNo").asString)
        assertEquals(token, TokenUtil.getToken())
    }

    @Test
    fun oftenUsedProvincesShowTheSubscribedOnesAndSaveANewChoice() {
        loginAs(1)
        val vm = BookPathVMImpl().apply { isFromRegister = false; loadData() }
        // Provinces already subscribed come back selected, and saving one code leaves routeList
        // holding that code alone.
        assertEquals(listOf("广东省", "广西壮族自治区"), vm.provinceValue.await().filter { it.isSelect }.map { it.areaName })
        vm.save("350000")
        assertTrue(vm.saveRes.await().isHandle)
        assertEquals("[\"350000\"]", record("accounts", "u1").get("routeList").toString())
    }

    @Test
    fun guideShowsTheStepsOfTheRomRomUtilDetects() {
        // MANUFACTURER is replaced by reflection before the screen opens, and the spinner then
        // starts at position 2.
        ReflectionHelpers.setStaticField(android.os.Build::class.java, "MANUFACTURER", "OPPO")
        val screen = screenOf<BackgrounderSettingAty>()
        assertEquals(2, screen.findViewById<Spinner>(R.id.spinner).selectedItemPosition)
    }

    @Test
    fun locationLogIsSharedThroughTheFileProviderAndCleared() {
        loginAs(2)
        LogcatHelper.instance.log("location is paused")
        // LogcatHelper appends to logs.txt in the app's external files directory.
        val log = File(app.getExternalFilesDir(null), "logs.txt")
        assertTrue(log.readText().contains("location is paused"))
        val screen = screenOf<SettingActivity>()
        screen.tap("btn2")
        val chooser = shadowOf(app).nextStartedActivity
        // The chooser wraps the send intent, whose stream is a content Uri under the app's
        // FileProvider authority. Reading it back through the content resolver returns the log
        // text.
        val shared = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.vellario.tms.fileprovider", shared.authority)
        assertTrue(app.contentResolver.openInputStream(shared)!!.reader().readText().contains("location is paused"))
        // btn3 deletes the log file and shows a toast.
        screen.tap("btn3")
        assertFalse(log.exists())
        assertEquals("已清除", ShadowToast.getTextOfLatestToast())
    }
}
