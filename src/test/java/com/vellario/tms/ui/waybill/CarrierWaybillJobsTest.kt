/*
 * Runs one job of the carrier's or driver's waybill work per test, each from the main screen, and
 * checks both the screens and the stub server's store. setUp places the device at the shipper's
 * warehouse. tearDown undoes everything a test may change: open screens, location reporting, the
 * RxJava scheduler hook, the fake position and the stub server. The camera tests install
 * DeviceCamera shadows and go through checkIn. Upload screens add photos through addPhoto, and the
 * two tracking tests drive LocationService on a TestScheduler so minutes pass instantly. Platform
 * reporting is read back through LocationOpenApi.shipments and sentPositions.
 */
package com.vellario.tms.ui.waybill

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Environment
import android.view.TextureView
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.location.AMapLocationClient
import com.hdgq.locationlib.LocationOpenApi
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.widget.customview.wheelview.WheelView
import com.vellario.common.beans.ShippingNoteInfoSub
import com.vellario.common.beans.WaybillBean
import com.vellario.common.location.TmsLocation
import com.vellario.common.module.impl.WaybillModuleImpl
import com.vellario.common.service.LocationService
import com.vellario.stubserver.StubServer
import com.vellario.testing.DeviceCamera
import com.vellario.testing.app
import com.vellario.testing.closeScreens
import com.vellario.testing.forResult
import com.vellario.testing.grantManifestPermissions
import com.vellario.testing.idleMainUntil
import com.vellario.testing.loginAs
import com.vellario.testing.nextScreen
import com.vellario.testing.startApp
import com.vellario.testing.stopLocationReporting
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.view
import com.vellario.tms.R
import com.vellario.tms.adapters.MyWaybillTransportingAdapter
import com.vellario.tms.adapters.OtherWaybillHasSignAdapter
import com.vellario.tms.adapters.OtherWaybillTransportingAdapter
import com.vellario.tms.adapters.OtherWaybillUnReceiveAdapter
import com.vellario.tms.ui.waybill.widget.NavigateActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import java.util.Calendar
import java.util.concurrent.TimeUnit

/** One test a job of the carrier's and driver's waybill work, from their main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class CarrierWaybillJobsTest {

    @Before
    fun setUp() {
        // The app is started before permissions are granted and the platform is reset, so those
        // steps act on the running app.
        startApp()
        grantManifestPermissions()
        resetPlatform()
        // 司机在发货仓库
        AMapLocationClient.setPosition(23.1626, 113.273, "广东省广州市白云区太和镇物流园8号")
    }

    @After
    fun tearDown() {
        closeScreens()
        stopLocationReporting()
        // The tracking tests swap in a TestScheduler for computation work; resetting here keeps
        // later tests on the real scheduler.
        RxJavaPlugins.reset()
        AMapLocationClient.clearPosition()
        StubServer.stop()
    }

    /** The waybill numbers of the list that a row adapter of this type fills. */
    private inline fun <reified A : CommonRecyclerAdapter<WaybillBean>> Activity.listed(): List<String?> {
        // The reified type parameter allows the "is A" check and the cast. first throws if no list
        // on the screen uses this adapter type.
        val list = window.decorView.all().filterIsInstance<RecyclerView>().first { it.adapter is A }
        // Returns the waybill numbers in the order the adapter holds them, so tests can compare
        // the exact order.
        return (list.adapter as A).mList.map { it.waybillNo }
    }

    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView

    @Test
    fun workbenchCountsOpenInquiriesAndWaybillsToReceiveAndShowsTheInTransitCards() {
        val main = mainScreen(2)
        main.row("YD202405020002")
        // Both counters must read "1" for the driver's fixture data.
        assertEquals("1", main.findViewById<android.widget.TextView>(R.id.tv_inquiry_price_num).text.toString())
        assertEquals("1", main.findViewById<android.widget.TextView>(R.id.tv_to_receive_num).text.toString())
        assertTrue(main.row("YD202405030003").texts().containsAll(listOf("运输中", "卸货签到", "孙调度")))
        // A card waiting for pick-up offers the loading check-in and the pick-up upload, while the
        // card in transit offers the unloading check-in.
        assertTrue(main.row("YD202405020002").texts().containsAll(listOf("待提货", "装货签到", "上传提货单")))
        // 待接单：打开运单标签的待接单
        main.window.decorView.tap(R.id.btn_to_receive)
        // The accept button shows on the card once the to-receive tab is opened.
        assertTrue(main.row("YD202405010001").texts().contains("接单"))
    }

    @Test
    fun quoteStoresThePriceAndMovesTheInquiryToQuoted() {
        val main = mainScreen(2)
        main.window.decorView.tap(R.id.btn_inquiry_price)
        val inquiries = opened<Activity>(main)
        inquiries.row("车长9.6米").tap(R.id.btn_quote_price)
        dialog().findViewById<EditText>(R.id.et_price).setText("8.5")
        dialog().tap(R.id.btn_submit)
        // "已报价" in the dialog marks the quote as accepted.
        idleMainUntil { ShadowDialog.getLatestDialog().window!!.decorView.texts().contains("已报价") }
        val inquiry = StubServer.store().find("inquiries", "id", "q2")
        assertEquals(1, inquiry.get("status").asInt)
        // 8.5 can be held exactly as a double, so a delta of 0.0 is safe.
        assertEquals(8.5, inquiry.get("quotedPrice").asDouble, 0.0)
    }

    @Test
    fun ownWaybillsFilteredByTheReceivingDistrict() {
        val main = mainScreen(2, 1)
        // The list holds three waybills before filtering, so the later drop to one shows the
        // filter took effect.
        idleMainUntil { main.listed<MyWaybillTransportingAdapter>().size == 3 }
        main.window.decorView.tap(R.id.btn_filter)
        val filter = popup()
        filter.tap(R.id.btn_receive_address)
        // The district picker fills one level at a time. Each name is waited for before it is
        // tapped, because the next level appears only after the previous pick.
        for (place in listOf("广东省", "佛山市", "顺德区")) {
            idleMainUntil { popup().all().any { it is android.widget.TextView && it.text.toString() == place } }
            popup().tapText(place)
        }
        filter.tap(R.id.btn_search)
        idleMainUntil { main.listed<MyWaybillTransportingAdapter>().size == 1 }
        // Only YD202405020002 is delivered to that district.
        assertEquals(listOf("YD202405020002"), main.listed<MyWaybillTransportingAdapter>())
    }

    @Test
    fun carrierSeesTheFleetsWaybillsByStatus() {
        val main = mainScreen(1, 1)
        // 每个标签在显示时加载
        idleMainUntil { main.listed<OtherWaybillUnReceiveAdapter>() == listOf("YD202405010001") }
        main.window.decorView.tapText("运输中")
        // The in-transit tab lists its waybills newest first: 0004, then 0003, then 0002.
        idleMainUntil { main.listed<OtherWaybillTransportingAdapter>() == listOf("YD202405040004", "YD202405030003", "YD202405020002") }
        main.window.decorView.tapText("已签收")
        idleMainUntil { main.listed<OtherWaybillHasSignAdapter>() == listOf("YD202405050005") }
    }

    @Test
    fun acceptedWaybillIsInTheTransportingTab() {
        val main = mainScreen(2, 1)
        main.row("YD202405010001").tap(R.id.btn_receive_order)
        dialog().tap(R.id.btn_confirm)
        idleMainUntil { dialog().texts().contains("接单成功") }
        // Accepting moves w1 to status 1 on the server.
        assertEquals(1, waybill("w1").get("status").asInt)
        dialog().tap(R.id.btn_check_waybill)
        // The check-waybill button leads to the transporting list, which must then include the
        // accepted waybill.
        idleMainUntil { main.listed<MyWaybillTransportingAdapter>().contains("YD202405010001") }
    }

    @Test
    fun refusedWaybillLeavesTheDriversLists() {
        val main = mainScreen(2, 1)
        main.row("YD202405010001").tap(R.id.btn_refused_order)
        dialog().tap(R.id.btn_confirm)
        // The wait covers both the stored status 6 and the result dialog that shows the waybill
        // code, since either can come first.
        idleMainUntil { waybill("w1").get("status").asInt == 6 && dialog().findViewById<android.view.View>(R.id.tv_waybill_code) != null }
        dialog().tap(R.id.btn_back)
        // With the only waiting waybill refused, the list shows its empty text and no longer
        // contains that number.
        idleMainUntil { main.window.decorView.texts().contains("暂无数据") }
        assertFalse(main.window.decorView.texts().contains("YD202405010001"))
    }

    @Test
    fun contactOpensTheChatWithTheDispatcher() {
        val main = mainScreen(2)
        main.row("YD202405030003").tap(R.id.iv_call_dispatcher)
        popup().tap(R.id.btn_chat_online)
        val chat = nextScreen()
        // The chat screen is named by class string and must receive the dispatcher's id and name
        // as extras.
        assertEquals("com.vellario.chat.ui.activity.widget.ChatActivity", chat.component?.className)
        assertEquals("tms_u4", chat.getStringExtra("userId"))
        assertEquals("孙调度", chat.getStringExtra("USER_NAME"))
    }

    @Test
    fun navigationRoutesFromTheDriverToTheGeocodedShipper() {
        // 司机在佛山南海，导航去白云区的发货仓库
        AMapLocationClient.setPosition(23.0287, 113.143, null)
        // The driver's position is changed before the main screen opens, so the route starts from
        // it.
        val main = mainScreen(2)
        main.row("YD202405020002").tap(R.id.iv_send_address)
        val navigate = opened<NavigateActivity>(main)
        // The end point is ready only after the shipper's address has been turned into
        // coordinates, so the test waits for it.
        idleMainUntil { navigate.mEndList.isNotEmpty() }
        assertEquals(23.0287, navigate.mStartList[0].latitude, 1e-6)
        // The end coordinates match the warehouse position used in setUp, which is where the
        // shipper's address resolves.
        assertEquals(23.1626, navigate.mEndList[0].latitude, 1e-6)
        assertEquals(113.273, navigate.mEndList[0].longitude, 1e-6)
    }

    @Test
    fun agreementIsReadAndConfirmed() {
        val main = mainScreen(2)
        main.row("YD202405030003").tap(R.id.btn_check_protocol)
        val agreement = opened<Activity>(main)
        val web = agreement.findViewById<android.webkit.WebView>(R.id.web_view)
        // The agreement is loaded as data with a base URL; the test waits for it and then looks
        // for the waybill number in that HTML.
        idleMainUntil { shadowOf(web).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("YD202405030003"))
        // The box is ticked directly; submitting then stores the driver's confirmation time on w3.
        agreement.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        agreement.window.decorView.tap(R.id.btn_submit)
        idleMainUntil { waybill("w3").has("driverConfirmAgreementTime") }
        // the server keeps the confirmation before its answer reaches the app
        idleMainUntil { ShadowDialog.getLatestDialog()?.window?.decorView?.texts()?.contains("运单号YD202405030003") == true }
    }

    @Test
    fun arrivalTimeChosenInTheFutureIsStored() {
        val main = mainScreen(2)
        main.row("YD202405030003").tap(R.id.btn_change_arrive_time)
        // 年份滚到明年
        popup().all().filterIsInstance<WheelView>().first().rollOne()
        // The wheel was rolled one year ahead, so confirming sets a time in the future, which the
        // screen accepts.
        popup().tapText("确定")
        idleMainUntil { waybill("w3").has("expectTime") }
        // If the clock reads year N, the stored time must start with N+1 followed by a dash.
        assertTrue(waybill("w3").get("expectTime").asString.startsWith("${Calendar.getInstance().get(Calendar.YEAR) + 1}-"))
        idleMainUntil { main.row("YD202405030003").texts().contains("改到达时间") }
    }

    /**
     * Opens the check-in of a card, takes its photo with the watermark camera (the phone's back
     * camera sees a grey frame) and submits it.
     */
    private fun checkIn(waybillNo: String, button: Int): Activity {
        // The camera shadow and mounted external storage must be in place before the check-in
        // screen opens its camera and saves the photo.
        DeviceCamera.install()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val main = mainScreen(2)
        main.row(waybillNo).tap(button)
        val dialog = opened<Activity>(main)
        // Submit becomes enabled only after a position is found; without one it stays disabled, as
        // the checks test shows.
        idleMainUntil { dialog.findViewById<android.view.View>(R.id.btn_submit).isEnabled }
        dialog.window.decorView.tap(R.id.btn_add)
        dialog.forResult {
            // 定位之后相机预览打开；拍照，在照片页点使用照片
            val preview = view("sfv_camera") as TextureView
            // The preview is fed only after the screen has set its surface listener, otherwise the
            // frame would not reach it.
            idleMainUntil { preview.surfaceTextureListener != null }
            DeviceCamera.showPreview(preview)
            tap("btn_take_picture")
            // The photo page is a second screen opened for a result; using the photo hands it back
            // through both screens.
            forResult { tap("btn_use_picture") }
        }
        // The thumbnail being shown proves the photo came back before submitting.
        idleMainUntil { dialog.findViewById<android.view.View>(R.id.iv_picture).isShown }
        dialog.window.decorView.tap(R.id.btn_submit)
        // A finishing screen means the submit succeeded.
        idleMainUntil { dialog.isFinishing }
        return dialog
    }

    /**
     * Native graphics gives real decoded pixels for the check on the stamped photo. The three
     * camera shadows replace the camera classes so a preview frame exists.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.OldCamera::class])
    fun pickUpCheckInKeepsThePlaceAndThePhotoStampedWithIt() {
        checkIn("YD202405020002", R.id.btn_sign_of_pick_up)
        val checkIn = waybill("w2").getAsJsonObject("sendCheckIn")
        assertEquals("广东省广州市白云区太和镇物流园8号", checkIn.get("address").asString)
        // 相机拍到的是一片灰色，上传的照片印上了白字的时间、日期、车牌和地址
        val photo = StubServer.baseUrl().resolve("files/" + checkIn.get("image").asString).toURL().readBytes()
        // The uploaded photo is downloaded back from the stub server's files path and decoded.
        val stamped = BitmapFactory.decodeByteArray(photo, 0, photo.size)
        val pixels = IntArray(stamped.width * stamped.height).also { stamped.getPixels(it, 0, stamped.width, 0, 0, stamped.width, stamped.height) }
        // The captured frame is grey, so a pixel with red and blue both above 0xE0 (224) can only
        // come from the light stamp text.
        assertTrue(pixels.any { Color.red(it) > 0xE0 && Color.blue(it) > 0xE0 })
        // The check-in is also added as the newest step of w2's progress.
        assertEquals("提货签到", waybill("w2").getAsJsonArray("steps").last().asJsonObject.get("name").asString)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = [DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.OldCamera::class])
    fun arrivalCheckInMakesTheWaybillWaitForItsSign() {
        // Arrival check-in happens at the receiver's address, which must be the address stored.
        AMapLocationClient.setPosition(22.5333, 113.9305, "广东省深圳市南山区科技园南路1号")
        checkIn("YD202405030003", R.id.btn_sign_of_receive)
        // After arrival check-in, w3 has status 3, waiting for its sign.
        assertEquals(3, waybill("w3").get("status").asInt)
        assertEquals("广东省深圳市南山区科技园南路1号", waybill("w3").getAsJsonObject("receiveCheckIn").get("address").asString)
    }

    /** Adds a photo to the screen through its picture pop and the camera. */
    private fun Activity.addPhoto(pictures: RecyclerView) {
        // The count is taken before the photo is added, so the wait works at any starting size,
        // such as 0 to 1 or 1 to 2.
        val count = pictures.adapter!!.itemCount
        window.decorView.tap(R.id.btn_upload_picture)
        popup().tap(R.id.btn_camera)
        handBackPhoto()
        idleMainUntil { pictures.adapter!!.itemCount == count + 1 }
    }

    @Test
    fun pickUpDocumentsAreStoredAndTheShipmentIsReportedToThePlatform() {
        val main = mainScreen(2)
        main.row("YD202405020002").tap(R.id.btn_upload_pick_up)
        val upload = opened<Activity>(main)
        val note = upload.row("提货单号")
        note.findViewById<EditText>(R.id.et_order_number).setText("THI2")
        note.findViewById<EditText>(R.id.et_order_count).setText("30")
        val pictures = upload.findViewById<RecyclerView>(R.id.list_image)
        upload.addPhoto(pictures)
        upload.addPhoto(pictures)
        upload.window.decorView.tap(R.id.btn_submit)
        // After submit, the screen asks for an arrival time in a dialog with a year wheel; rolling
        // it one step gives next year.
        idleMainUntil { ShadowDialog.getLatestDialog()?.findViewById<WheelView>(R.id.wheel_year) != null }
        dialog().findViewById<WheelView>(R.id.wheel_year).rollOne()
        dialog().tap(R.id.btn_submit)
        idleMainUntil { upload.isFinishing }

        val item = waybill("w2").getAsJsonArray("items")[0].asJsonObject
        assertEquals("THI2", item.getAsJsonArray("sendBills")[0].asJsonObject.get("sendBillNo").asString)
        assertEquals(2, item.getAsJsonArray("sendImages").size())
        assertTrue(waybill("w2").get("expectTime").asString.startsWith("${Calendar.getInstance().get(Calendar.YEAR) + 1}-"))
        // Exactly one shipment was reported to the platform. It starts at the warehouse position
        // and ends at 22.8054.
        val shipment = LocationOpenApi.shipments().single()
        assertEquals("YD202405020002", shipment.shippingNoteNumber)
        assertEquals(23.1626, shipment.startLatitude, 1e-6)
        assertEquals(22.8054, shipment.endLatitude, 1e-6)
    }

    @Test
    fun signOfTheLastItemFinishesTheWaybillAndStopsItsReporting() {
        // 提货时已向平台开启了这张运单的定位
        platform { LocationOpenApi.start(null, "粤A12345", "王司机", null, arrayOf(note("YD202405040004")), it) }
        // The receiver's position is set before the sign upload, so the upload happens at the
        // destination.
        AMapLocationClient.setPosition(22.5333, 113.9305, "广东省深圳市南山区科技园南路1号")
        val main = mainScreen(2)
        main.row("YD202405040004").tap(R.id.btn_upload_sign_order)
        val upload = opened<Activity>(main)
        upload.row("THI4").findViewById<EditText>(R.id.et_sign_count).setText("60")
        val pictures = upload.findViewById<RecyclerView>(R.id.list_image)
        upload.addPhoto(pictures)
        upload.addPhoto(pictures)
        upload.window.decorView.tap(R.id.btn_submit)
        // The wait requires a dialog that is showing and says all sign notes are uploaded, not
        // just any dialog.
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialog().texts().contains("签收单已全部上传") }
        assertEquals(4, waybill("w4").get("status").asInt)
        // The signed count of 60 is stored on the item as receiveGoodsNum.
        assertEquals(60.0, waybill("w4").getAsJsonArray("items")[0].asJsonObject.get("receiveGoodsNum").asDouble, 0.0)
        // Finishing the waybill stops its platform reporting, so no shipment is left.
        idleMainUntil { LocationOpenApi.shipments().isEmpty() }
    }

    @Test
    fun abnormalityIsKeptAndShownInTheProgress() {
        val main = mainScreen(2)
        main.row("YD202405030003").tap(R.id.btn_upload_abnormal)
        val report = opened<Activity>(main)
        report.window.decorView.tap(R.id.tv_error_type)
        // The types load into a dialog, so the test waits for one that is showing with "车辆故障" in
        // it before tapping.
        idleMainUntil { ShadowDialog.getLatestDialog()?.isShowing == true && dialog().texts().contains("车辆故障") }
        dialog().tapText("车辆故障")
        report.findViewById<EditText>(R.id.et_error).setText("左后轮爆胎，更换中")
        report.addPhoto(report.findViewById(R.id.list_image))
        report.window.decorView.tap(R.id.btn_submit)
        idleMainUntil { report.isFinishing }
        val abnormal = StubServer.store().list("abnormals").single()
        assertEquals("车辆故障", abnormal.get("type").asString)
        assertEquals(1, abnormal.getAsJsonArray("images").size())
        // The progress warning joins the type and the description with a full-width colon.
        assertEquals("车辆故障：左后轮爆胎，更换中", waybill("w3").getAsJsonArray("steps").last().asJsonObject.get("warning").asString)
    }

    @Test
    fun consignorEvaluationOfAFinishedWaybill() {
        // The fixture's existing evaluation is removed so the evaluate button is offered and the
        // new one is stored fresh.
        waybill("w5").remove("driverEvaluateSend")
        val main = mainScreen(2, 1)
        main.window.decorView.tapText("已签收")
        main.row("YD202405050005").tap(R.id.btn_evaluation_consignor)
        val evaluate = opened<Activity>(main)
        evaluate.findViewById<com.qcloud.qclib.widget.customview.StarView>(R.id.star_compliance).setMark(3)
        evaluate.findViewById<EditText>(R.id.et_content).setText("装货及时，少了两箱")
        evaluate.window.decorView.tap(R.id.btn_submit)
        idleMainUntil { evaluate.isFinishing }
        val evaluation = waybill("w5").getAsJsonObject("driverEvaluateSend")
        assertEquals(3, evaluation.get("goodsCompliance").asInt)
        // Only the compliance stars were set, yet the stored score must be 4.3, so the score is
        // computed from all the ratings the screen sends.
        assertEquals(4.3, evaluation.get("score").asDouble, 0.0)
        assertEquals("装货及时，少了两箱", evaluation.get("content").asString)
    }

    @Test
    fun receiptPhotosAreKeptAndListed() {
        val main = mainScreen(2, 1)
        main.window.decorView.tapText("已签收")
        main.row("YD202405050005").tap(R.id.btn_manage_transport_bill)
        val manage = opened<Activity>(main)
        // The row call waits for the receipt section before the edit button is tapped.
        manage.row("回单")
        manage.window.decorView.tap(R.id.btn_right)
        val edit = opened<Activity>(manage)
        val receipt = edit.row("上传回单")
        receipt.tap(R.id.btn_upload_picture)
        popup().tap(R.id.btn_camera)
        edit.handBackPhoto()
        idleMainUntil { receipt.findViewById<RecyclerView>(R.id.list_picture).adapter!!.itemCount == 1 }
        edit.window.decorView.tap(R.id.btn_submit)
        idleMainUntil { edit.isFinishing }
        // The receipt photo is stored under key "1" of w5's receipts.
        assertEquals(1, waybill("w5").getAsJsonObject("receipts").getAsJsonArray("1").size())
    }

    @Test
    fun complaintTextIsKept() {
        val main = mainScreen(2, 1)
        main.window.decorView.tapText("已签收")
        main.row("YD202405050005").tap(R.id.btn_complaint)
        val complaint = opened<Activity>(main)
        complaint.findViewById<EditText>(R.id.et_content).setText("收货人迟迟不签收，等了三个小时")
        complaint.window.decorView.tap(R.id.btn_submit)
        idleMainUntil { complaint.isFinishing }
        val kept = StubServer.store().list("complaints").last()
        // The complaint is kept under tsrId u2, the driver who is logged in.
        assertEquals("u2", kept.get("tsrId").asString)
        assertEquals("收货人迟迟不签收，等了三个小时", kept.get("content").asString)
    }

    @Test
    fun myComplaintsListThoseAboutMe() {
        // 收货人投诉了这张运单的司机
        loginAs(5)
        // The receiver's complaint is sent through the module and awaited before the driver's
        // screen opens.
        WaybillModuleImpl().submitComplaint("w5", "ct2", "到货晚了两个小时", "").blockingFirst()
        val main = mainScreen(2, 3)
        main.window.decorView.tap(R.id.btn_my_complaint)
        val complaints = opened<Activity>(main)
        // The row shows the waybill number and the pending state.
        assertTrue(complaints.row("到货晚了两个小时").texts().containsAll(listOf("运单编号：YD202405050005", "待处理")))
    }

    /** The location service that the driver's main screen starts. */
    private fun locationService(): LocationService {
        // The driver's main screen starts the location service, and the shadow captures that
        // intent.
        mainScreen(2)
        val intent = shadowOf(app).nextStartedService
        // The service is built from the captured intent and given one start command (flags 0,
        // start id 1), as the system would do.
        return Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1).get()
    }

    @Test
    fun positionIsAddedToTheTracksOfTheWaybillsOnTheRoadEveryThreeMinutes() {
        val clock = TestScheduler()
        // The scheduler hook must be set before the service starts, so its timer runs on the
        // TestScheduler and advances only when the test moves the clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val before = waybill("w3").getAsJsonArray("track").size()
        val service = locationService()
        // The first report comes right away, adding one point to w3's track.
        idleMainUntil { waybill("w3").getAsJsonArray("track").size() == before + 1 }
        AMapLocationClient.setPosition(22.721, 113.752, null)
        // Moving the clock three minutes fires one more report at the new position.
        clock.advanceTimeBy(3, TimeUnit.MINUTES)
        // w4's track reaching 6 marks that the three-minute report has been stored.
        idleMainUntil { waybill("w4").getAsJsonArray("track").size() == 6 }
        assertEquals(22.721, waybill("w3").getAsJsonArray("track").last().asJsonObject.get("latitude").asDouble, 1e-6)
        // 待提货的运单还没在路上
        assertFalse(waybill("w2").has("track"))
        // onDestroy is called by hand because the service was built outside the system.
        service.onDestroy()
    }

    @Test
    fun afterARestartTheShipmentsStillOnTheRoadAreResentAndTheFinishedStopped() {
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // 重启前：两张运单都在平台上定位，本地缓存着它们的上报记录
        platform { LocationOpenApi.start(null, "粤A12345", "王司机", null, arrayOf(note("YD202405030003"), note("YD202405050005")), it) }
        for (waybillNo in listOf("YD202405030003", "YD202405050005")) {
            // Both waybills get a cached report as if the app had been reporting before the
            // restart: serial 0001, a 60-second interval and a timestamp one second old.
            TmsLocation.instance.updateCache(ShippingNoteInfoSub().apply {
                shippingNoteNumber = waybillNo
                serialNumber = "0001"
                vehicleNumber = "粤A12345"
                driverName = "王司机"
                interval = 60_000L
                timestamp = System.currentTimeMillis() - 1000
            })
        }
        val service = locationService()
        // After the restart, only YD202405030003 stays on the platform and gets positions; the
        // finished YD202405050005 has been stopped.
        idleMainUntil { LocationOpenApi.shipments().size == 1 && LocationOpenApi.sentPositions().isNotEmpty() }
        assertEquals("YD202405030003", LocationOpenApi.shipments().single().shippingNoteNumber)
        assertEquals(setOf("YD202405030003"), LocationOpenApi.sentPositions().map { it.shippingNoteNumber }.toSet())
        service.onDestroy()
    }
}
