/*
 * Drives the dispatcher's waybill screens under Robolectric: the status pages of the main screen's
 * waybill tab, the pick-up review, the cost confirmation and the expected-arrival picker. Tests
 * act on views by text or id, wait with predicates passed to idleMainUntil, and read waybill
 * records through waybill(). The page helper finds a status page's fragment nested inside the
 * tab's fragment, so that page's own view can be searched apart from the rest of the screen. setUp
 * logs in as a dispatcher, and tearDown closes the screens and then stops StubServer.
 */
package com.vellario.dispatch.ui.waybill.widget

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.qcloud.qclib.widget.customview.wheelview.WheelView
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.widget.DispatchMainActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.app
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.idleMainUntil
import com.vellario.testing.intentOf
import com.vellario.testing.open
import com.vellario.testing.settled
import com.vellario.testing.startAsDispatcher
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.waitForText
import com.vellario.tms.ui.waybill.all
import com.vellario.tms.ui.waybill.popup
import com.vellario.tms.ui.waybill.rollOne
import com.vellario.tms.ui.waybill.row
import com.vellario.tms.ui.waybill.tap
import com.vellario.tms.ui.waybill.tapText
import com.vellario.tms.ui.waybill.waybill
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Calendar

/** The dispatcher's waybills, from the waybill tab of the main screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class WaybillTest {

    @Before
    fun setUp() = startAsDispatcher()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /**
     * START_TAB 3 opens the main screen on its waybill tab.
     */
    private fun waybillTab() = open(DispatchMainActivity::class.java, intentOf(DispatchMainActivity::class.java, "START_TAB" to 3))

    /** The view of the waybill tab's page of this type. */
    private fun FragmentActivity.page(type: Class<out Fragment>): View {
        // Searches one level down, in the child fragments of every top-level fragment, for the
        // first instance of type. It yields that fragment's view, or null while none is attached.
        val find = { supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.firstOrNull { type.isInstance(it) }?.view }
        // Waits until the page exists, so that the !! below runs only after find has returned a
        // view.
        idleMainUntil { find() != null }
        return find()!!
    }

    @Test
    fun waybillsToPickUpAreSearchedByKeyword() {
        val main = waybillTab()
        main.window.decorView.tap("待提货")
        // 待提货 (to pick up) brings up the UnPickUpFragment page, which must list YD202405020002
        // before the search.
        val page = main.page(UnPickUpFragment::class.java).waitForText("YD202405020002")
        page.findViewById<EditText>(R.id.et_keyword).setText("赵师傅")
        page.settled().findViewById<View>(R.id.btn_search).performClick()
        // The keyword search must drop YD202405020002 while keeping YD202405100009.
        idleMainUntil { !page.texts().contains("YD202405020002") }
        assertTrue(page.texts().contains("YD202405100009"))
    }

    @Test
    fun aCancelledWaybillLeavesTheListToReceive() {
        val main = waybillTab()
        main.row("YD202405010001")
        main.window.decorView.settled()
        main.row("YD202405010001").tap(R.id.btn_cancel_waybill)
        dialog("确定取消该运单吗？").tap("确定")
        // The dialog says the waybill is cancelled and that its order can be handled among the
        // dispatched ones. w1 must then be at status 5.
        dialog("运单已取消，订单可在已调度中处理")
        assertEquals(5, waybill("w1").get("status").asInt)
        // The cancelled waybill must also leave the UnReceiveFragment page.
        idleMainUntil { !main.page(UnReceiveFragment::class.java).texts().contains("YD202405010001") }
    }

    @Test
    fun aReviewedPickUpKeepsTheEditsAndGoesOnTheRoadWithItsCosts() {
        // Review of w9 gets its car number as the CAR_NUM extra. It must show send bill THI10,
        // which is then edited to THI10A.
        val review = open(ReviewPickUpActivity::class.java, Intent(app, ReviewPickUpActivity::class.java).putExtra("ID", "w9").putExtra("CAR_NUM", "粤B67890"))
        review.window.decorView.waitForText("THI10")
        review.findViewById<EditText>(R.id.et_order_number).setText("THI10A")
        review.window.decorView.tap("下一步")
        // ConfirmCostActivity is opened from the intent the review started, so it receives
        // whatever extras the review put there.
        val costs = open(ConfirmCostActivity::class.java, shadowOf(app).nextStartedActivity)
        costs.window.decorView.tap(R.id.btn_add_subsidy)
        costs.window.decorView.tap(R.id.tv_subsidy_type)
        dialog("补贴").tap("补贴")
        costs.window.decorView.tap(R.id.tv_subsidy_project)
        dialog("装卸补贴").tap("装卸补贴")
        costs.findViewById<EditText>(R.id.et_subsidy_money).setText("100")
        costs.findViewById<EditText>(R.id.et_subsidy_remark).setText("装车等候")
        // The submit label sums the costs: a base of 1200 plus the 100 subsidy gives 合计 1300.00.
        costs.window.decorView.waitForText("提交（合计 1300.00 元）").tap(R.id.btn_submit)
        dialog("请确认提货单据的信息无误").tap("确定")
        dialog("审核成功，费用已确认")
        // After the confirm and success dialogs, w9 must be at status 2. Its first cost must hold
        // the 100 subsidy, and its first item's first send bill must keep the edited number.
        assertEquals(2, waybill("w9").get("status").asInt)
        assertEquals(100.0, waybill("w9").getAsJsonArray("costList")[0].asJsonObject.get("money").asDouble, 0.0)
        assertEquals("THI10A", waybill("w9").getAsJsonArray("items")[0].asJsonObject.getAsJsonArray("sendBills")[0].asJsonObject.get("sendBillNo").asString)
    }

    @Test
    fun aCostTypeGoesToTheRowItWasPickedOn() {
        // Opened straight from an intent with WAYBILL_ID w9 and TOTAL_PRICE 1200.0, without going
        // through the review screen.
        val costs = open(ConfirmCostActivity::class.java, intentOf(ConfirmCostActivity::class.java, "WAYBILL_ID" to "w9", "TOTAL_PRICE" to 1200.0))
        costs.window.decorView.tap(R.id.btn_add_subsidy)
        costs.window.decorView.tap(R.id.btn_add_subsidy)
        val rows = costs.findViewById<RecyclerView>(R.id.list_subsidy)
        // Reads the type text of the RecyclerView child at the given position.
        val type = { row: Int -> rows.getChildAt(row).findViewById<TextView>(R.id.tv_subsidy_type).text.toString() }
        idleMainUntil { rows.childCount == 2 }
        // The type is picked on the second row only. That row must show 补贴 (subsidy) while the
        // first row stays empty.
        rows.getChildAt(1).tap(R.id.tv_subsidy_type)
        dialog("补贴").tap("补贴")
        idleMainUntil { type(1) == "补贴" }
        assertEquals("", type(0))
    }

    @Test
    fun anExpectedArrivalTimeIsStored() {
        val main = waybillTab()
        main.window.decorView.tap("运输中")
        // 运输中 (in transit) shows w8's row, whose button opens the arrival-time popup.
        main.row("YD202405080008").tap(R.id.btn_set_arrive_time)
        // 年份滚到明年
        popup().all().filterIsInstance<WheelView>().first().rollOne()
        // Once the popup is confirmed, w8 gains expectTime. Run in year Y, its text must start
        // with Y+1 followed by a dash.
        popup().tapText("确定")
        idleMainUntil { waybill("w8").has("expectTime") }
        assertTrue(waybill("w8").get("expectTime").asString.startsWith("${Calendar.getInstance().get(Calendar.YEAR) + 1}-"))
    }
}
