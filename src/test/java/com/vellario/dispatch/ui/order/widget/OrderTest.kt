/*
 * Drives the dispatcher's order screens under Robolectric and checks the result in StubServer's
 * store. Each test opens an activity from an intent, acts on its views by visible text or id, and
 * then reads the order or waybill records in StubServer.store(). setUp logs in as a dispatcher
 * before every test, and tearDown closes the screens and then stops StubServer. The dispatch tests
 * share dispatchWithCar, which leaves order o9's dispatch screen on its freight step with a car, a
 * carrier and a driver already chosen.
 */
package com.vellario.dispatch.ui.order.widget

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.widget.DispatchMainActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.choose
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.idleMainUntil
import com.vellario.testing.intentOf
import com.vellario.testing.nextScreen
import com.vellario.testing.open
import com.vellario.testing.startAsDispatcher
import com.vellario.testing.tap
import com.vellario.testing.toast
import com.vellario.testing.waitForText
import com.vellario.tms.ui.waybill.all
import com.vellario.tms.ui.waybill.mainScreen
import com.vellario.tms.ui.waybill.popup
import com.vellario.tms.ui.waybill.row
import com.vellario.tms.ui.waybill.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The dispatcher's orders and the dispatch's checks. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class OrderTest {

    @Before
    fun setUp() = startAsDispatcher()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /**
     * Looks up an order in the store's orders collection by its id field. The tests call it afresh
     * inside each waiting predicate, so every check reads the record as the app's latest request
     * left it.
     */
    private fun order(id: String) = StubServer.store().find("orders", "id", id)

    /** The dispatch screen of the order to dispatch, its car (and so its carrier) picked in the car list. */
    private fun dispatchWithCar(plateNo: String): DispatchActivity {
        // Order o9 is the order to dispatch, and the page must show its number before any field is
        // touched.
        val screen = open(DispatchActivity::class.java, intentOf(DispatchActivity::class.java, "ORDER_ID" to "o9"))
        val page = screen.window.decorView.waitForText("DD202405090009")
        page.choose("车牌号")
        // Choosing the plate field starts the car list for a result. The request Robolectric
        // recorded on the dispatch screen is read here, and its intent is used both to open the
        // car list and, below, to match the answer.
        val asked = shadowOf(screen).nextStartedActivityForResult
        val cars = open(SelectCarActivity::class.java, asked.intent)
        cars.window.decorView.waitForText(plateNo).tap(plateNo)
        // The car list's result intent is delivered to the dispatch screen with RESULT_OK by the
        // test itself. The carrier name awaited next is the sign that the dispatch screen applied
        // the pick.
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(cars).resultIntent)
        page.waitForText("顺达物流").choose("司机")
        dialog("王司机").tap("王司机")
        // The driver's phone number appearing shows that the driver choice was applied before 下一步
        // (next) is tapped.
        page.waitForText("13800000002").tap("下一步")
        // The step is done once the freight field is shown. The ?. keeps the predicate false,
        // instead of throwing, while the view does not exist yet.
        idleMainUntil { screen.findViewById<View>(R.id.et_dispatch_price)?.isShown == true }
        return screen
    }

    @Test
    fun ordersAreListedByStatusAndACancelledOneIsAmongTheOthers() {
        val main = open(DispatchMainActivity::class.java, intentOf(DispatchMainActivity::class.java, "START_TAB" to 2))
        main.row("DD202405090009").tap(R.id.btn_cancel)
        dialog("确定取消该订单吗？").tap("确定")
        // Status 3 is the value the cancel must leave on o9 in the store before the list is
        // filtered.
        idleMainUntil { order("o9").get("status").asInt == 3 }

        val page = main.window.decorView
        // The cancelled order is looked for under 其他 (other), after the status filter is switched
        // in a popup from 已完成 (finished) to 已取消 (cancelled).
        page.tap("其他")
        page.waitForText("DD202405050005").tap("已完成")
        popup().waitForText("已取消").tap("已取消")
        // Both o9's number and DD202405060006 must be listed under that filter.
        page.waitForText("DD202405090009").waitForText("DD202405060006")
    }

    @Test
    fun aDispatchedOrdersDetailOpensItsWaybill() {
        val detail = open(DetailActivity::class.java, intentOf(DetailActivity::class.java, "ID" to "o8"))
        detail.window.decorView.waitForText("DD202405080008").waitForText("卫浴80件")
        // More than one view can carry the id iv_right, so the first one that is shown is clicked.
        detail.window.decorView.all().first { it.id == R.id.iv_right && it.isShown }.performClick()
        // The screen started next must carry w8 as its WAYBILL_ID extra.
        assertEquals("w8", nextScreen().getStringExtra("WAYBILL_ID"))
    }

    @Test
    fun aDispatchedOrdersWaybillIsInTheDriversList() {
        val screen = dispatchWithCar("粤A67890")
        screen.findViewById<EditText>(R.id.et_dispatch_price).setText("12")
        screen.window.decorView.tap("提交")
        // Status 1 on o9 marks the submit as done. Only then is its waybill found through
        // orderWaybillId.
        idleMainUntil { order("o9").get("status").asInt == 1 }
        val waybill = StubServer.store().find("waybills", "id", order("o9").get("orderWaybillId").asString)
        // The new waybill is checked field by field: status 0, carrier u1 and driver u2 from the
        // picks, the chosen plate, and a carrierTotalPrice of 1200.0 for the 12 typed into the
        // freight field.
        assertEquals(listOf("0", "u1", "u2", "粤A67890", "1200.0"),
            listOf("status", "carrierId", "driverId", "camionPlateNo", "carrierTotalPrice").map { waybill.get(it).asString })
        // The new waybill's number is then looked up as a row of mainScreen(2, 1).
        mainScreen(2, 1).row(waybill.get("waybillNo").asString)
    }

    @Test
    fun aDispatchNeedsACarThenAFreight() {
        val screen = open(DispatchActivity::class.java, intentOf(DispatchActivity::class.java, "ORDER_ID" to "o9"))
        // Tapping 下一步 with no car chosen must be refused with the 请选择车辆 (choose a vehicle) toast.
        screen.window.decorView.waitForText("DD202405090009").tap("下一步")
        assertEquals("请选择车辆", toast())

        // With a car chosen but the freight left empty, 提交 must give 请设置运费 (set the freight) and
        // leave o9 at status 0.
        dispatchWithCar("粤A67890").window.decorView.tap("提交")
        idleMainUntil { ShadowToast.getTextOfLatestToast() == "请设置运费" }
        assertEquals(0, order("o9").get("status").asInt)
    }
}
