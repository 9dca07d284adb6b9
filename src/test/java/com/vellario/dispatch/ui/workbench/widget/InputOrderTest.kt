/*
 * Drives the dispatcher's order entry under Robolectric: the multi-step order form, the client
 * address list with its search, and the form that adds an address. The main test moves the form
 * from client and task to send and receive addresses picked in SelectAddressActivity, then to the
 * time step. It then reads the orders collection of StubServer.store() to check what was
 * submitted. pickAddress delivers an address choice back to the form, because here the test has to
 * hand a started activity's result to its caller. setUp logs in as a dispatcher, and tearDown
 * closes the screens and then stops StubServer.
 */
package com.vellario.dispatch.ui.workbench.widget

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.vellario.common.enums.OrderStatus
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.widget.DispatchMainActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.choose
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.fill
import com.vellario.testing.idleMainUntil
import com.vellario.testing.intentOf
import com.vellario.testing.open
import com.vellario.testing.startAsDispatcher
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.toast
import com.vellario.testing.inWindows
import com.vellario.testing.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class InputOrderTest {

    /**
     * Fetches the application of the current Robolectric run anew on each access, through the
     * getter.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startAsDispatcher()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /** Picks an address in the screen the form opened and hands the choice back to the form. */
    private fun pickAddress(form: Activity, name: String, shown: String) {
        // The address list is the activity the form started last. Its intent is used both to open
        // the list and as the request the result answers.
        val asked = shadowOf(app).nextStartedActivity
        val select = open(SelectAddressActivity::class.java, asked)
        select.window.decorView.waitForText(name).tap(name)
        // Hands the list's result to the form with RESULT_OK. Waiting for the address text shown
        // proves the form applied the choice.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(select).resultIntent)
        form.window.decorView.waitForText(shown)
    }

    @Test
    fun aPublishedOrderIsToDispatch() {
        val form = open(InputOrderActivity::class.java)
        val page = form.window.decorView.waitForText("客户名称")
        page.choose("客户名称")
        dialog("郑氏贸易").tap("郑氏贸易")
        page.choose("关联任务")
        // The chosen task must later appear on the stored order as clientTaskId t1.
        dialog("郑氏贸易五月配送").tap("郑氏贸易五月配送")
        page.tap("下一步")

        // 收发货地：the task brings the goods and unit; the amount and the monitoring point are entered
        page.waitForText("客户：郑氏贸易")
        // btn_add_send and btn_add_receive each hold a view with the id btn_add, so it is looked
        // up inside the right container.
        form.findViewById<View>(R.id.btn_add_send).findViewById<View>(R.id.btn_add).performClick()
        pickAddress(form, "白云仓库", "广东省广州市白云区太和镇物流园8号")
        form.findViewById<View>(R.id.btn_add_receive).findViewById<View>(R.id.btn_add).performClick()
        pickAddress(form, "南山门店", "广东省深圳市南山区科技园南路1号")
        form.findViewById<EditText>(R.id.et_goods_num).setText("50")
        // A single click on iv_switch must leave the stored item with monitoringPoint true.
        form.findViewById<View>(R.id.iv_switch).performClick()
        page.tap("下一步")
        // the time step is handed the order 200 ms after the step changes (a timer of the screen); 提交 before that sends nothing
        idleMainUntil {
            // submitData is read by reflection. Any attached InputOrderTimeFragment that has it
            // set ends the wait.
            form.supportFragmentManager.fragments.filterIsInstance<InputOrderTimeFragment>()
                .any { org.robolectric.util.ReflectionHelpers.getField<Any?>(it, "submitData") != null }
        }

        // 时间要求: each time is picked in the date-time picker
        for (tag in listOf("客户下单时间", "提货时间要求", "到达时间要求", "回单时间要求")) {
            // Each field's picker is confirmed with its finish button right after it opens, one
            // field at a time.
            page.waitForText(tag).choose(tag)
            inWindows(R.id.btn_picker_finish).performClick()
        }
        page.tap("提交")

        // A started activity marks the submit as done. Peeking leaves it queued, so
        // nextStartedActivity below can still take it.
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        val order = StubServer.store().list("orders").last()
        // The new order is the store's last one. It must be waiting for dispatch, tied to task t1,
        // and carry 50 goods with monitoring on.
        assertEquals(OrderStatus.UN_DISPATCH.key, order.get("status").asInt)
        assertEquals("t1", order.get("clientTaskId").asString)
        val item = order.getAsJsonArray("items")[0].asJsonObject
        assertEquals(50.0, item.get("goodsNum").asDouble, 0.0)
        assertTrue(item.get("monitoringPoint").asBoolean)
        assertEquals(InputOrderSuccessActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // the order tab opens on the orders to dispatch, the new one among them
        val main = open(DispatchMainActivity::class.java, intentOf(DispatchMainActivity::class.java, "START_TAB" to 2))
        main.window.decorView.waitForText(order.get("orderNo").asString)
    }

    @Test
    fun aClientsAddressesAreFilteredByNameAndANewOneIsKept() {
        // Lists the TYPE 2 addresses of client u7, and both names must show before filtering.
        val list = open(SelectAddressActivity::class.java, intentOf(SelectAddressActivity::class.java, "CLIENT_ID" to "u7", "TYPE" to 2))
        val page = list.window.decorView.waitForText("南山门店")
        assertTrue(page.texts().contains("顺德仓"))
        list.findViewById<EditText>(R.id.et_keyword).setText("顺德")
        list.findViewById<View>(R.id.btn_search).performClick()
        // Searching 顺德 must drop the address that doesn't match and keep the one that does.
        idleMainUntil { !page.texts().contains("南山门店") }
        assertTrue(page.texts().contains("顺德仓"))

        list.findViewById<View>(R.id.iv_right).performClick()
        // iv_right starts AddAddressActivity, opened here from the recorded intent so it receives
        // the list's extras.
        val add = open(AddAddressActivity::class.java, shadowOf(app).nextStartedActivity)
        val form = add.window.decorView.waitForText("地址名称")
        form.fill("地址名称", "福田门店")
        // Province, city and district are each chosen from a dialog in turn. The stored
        // districtCode is checked below.
        form.choose("省")
        dialog("广东省").tap("广东省")
        form.choose("市")
        dialog("深圳市").tap("深圳市")
        form.choose("区")
        dialog("福田区").tap("福田区")
        form.fill("详细住址", "福华路6号")
        form.fill("收货人", "周收货")
        form.fill("收货人电话", "13800000005")
        form.tap("提交")

        // The add form finishing marks the save. The new address is the last one in
        // clientAddresses, and the form's result must carry IS_ADD true.
        idleMainUntil { add.isFinishing }
        val kept = StubServer.store().list("clientAddresses").last()
        assertEquals(listOf("福田门店", "u7", "440304"), listOf(kept.get("name").asString, kept.get("clientId").asString, kept.get("districtCode").asString))
        assertTrue(shadowOf(add).resultIntent.getBooleanExtra("IS_ADD", false))
    }

    @Test
    fun anOrderNeedsAClientThenItsAddresses() {
        val form = open(InputOrderActivity::class.java)
        val page = form.window.decorView.waitForText("客户名称")
        // 下一步 with no client picked must give 请选择客户 (choose a client).
        page.tap("下一步")
        assertEquals("请选择客户", toast())

        page.choose("客户名称")
        dialog("华南建材").tap("华南建材")
        page.tap("下一步")
        page.waitForText("客户：华南建材")
        // Going on without addresses gives 请选择发货地址 (choose a send address). The time step must
        // stay hidden, and no status 0 order for client c2 may be stored.
        page.tap("下一步")
        assertEquals("请选择发货地址", toast())
        assertFalse(page.texts().contains("客户下单时间"))
        assertTrue(StubServer.store().list("orders").none { it.get("clientId").asString == "c2" && it.get("status").asInt == 0 })
    }
}
