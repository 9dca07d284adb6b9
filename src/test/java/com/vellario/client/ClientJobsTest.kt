/*
 * Drives the shipper's screens in Robolectric against StubServer. Each test logs in, either
 * through the login screen or with savedLogin(7), and opens a screen. It then acts through views,
 * popups and dialogs, and checks the texts shown and the records in StubServer.store(). clientMain
 * opens the main screen on a given tab and answers its permission request. settle, rows and row
 * step the main looper's clock forward until lists have loaded and laid out their rows. tearDown
 * closes the screens first and then stops StubServer.
 */
package com.vellario.client

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.widget.customview.wheelview.WheelView
import com.vellario.client.ui.main.widget.ClientMainActivity
import com.vellario.client.ui.task.widget.AddTaskActivity
import com.vellario.client.ui.task.widget.TaskDetailActivity
import com.vellario.client.widgets.customview.PieChartView
import com.vellario.stubserver.StubServer
import com.vellario.testing.answerPermissionRequest
import com.vellario.testing.app
import com.vellario.testing.choose
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.fill
import com.vellario.testing.idleMainUntil
import com.vellario.testing.inWindows
import com.vellario.testing.nextScreen
import com.vellario.testing.savedLogin
import com.vellario.testing.screen
import com.vellario.testing.show
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.type
import com.vellario.testing.waitForText
import com.vellario.tms.ui.user.widget.LoginActivity
import com.vellario.tms.ui.waybill.all
import com.vellario.tms.ui.waybill.opened
import com.vellario.tms.ui.waybill.popup
import com.vellario.tms.ui.waybill.tapText
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The shipper's (货主, user_type 7) jobs through the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ClientJobsTest {

    @Before
    fun setUp() = startApp()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /**
     * Reads the task record with this id straight from the stub's store; it is null once the task
     * is deleted, as the delete test checks.
     */
    private fun task(id: String) = StubServer.store().find("tasks", "id", id)

    @Test
    fun shipperLogsInToTheMainScreenWithItsFourTabs() {
        // The login screen is opened with USER_CLASSIFY 1 and filled with the shipper's account
        // 13800000007.
        val login = screen(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra("USER_CLASSIFY", 1))
        login.type("et_account", "13800000007")
        login.type("et_password", "123456")
        login.tap("checkbox")
        login.tap("btn_login")
        // nextScreen gives the intent the login started; its target class is checked before show()
        // builds that screen from it.
        val next = nextScreen()
        assertEquals(ClientMainActivity::class.java.name, next.component?.className)
        val main = show<ClientMainActivity>(next)
        // The four tab titles are workbench, tasks, waybills and mine.
        assertTrue(main.texts().containsAll(listOf("工作台", "任务", "运单", "我的")))
    }

    @Test
    fun workbenchCountsTheWaybillsOfTheChosenDates() {
        val main = clientMain(0)
        // this month: the seeded waybills are of May 2024
        main.window.decorView.waitForText("发货运单")
        // Waits for the first load in the default range to show 0 deliveries before the dates are
        // changed.
        idleMainUntil { text(main, R.id.tv_order_deliver) == "0" }

        main.tap("tv_begin_time")
        // The date picker popup holds wheel views; wheels[0] is rolled as the year and wheels[1]
        // as the month.
        val wheels = popup().all().filterIsInstance<WheelView>()
        // Rolls the year wheel back by the years since 2024; a current year two after 2024 gives
        // roll(-2).
        wheels[0].roll(-(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2024))
        // Moves the month wheel from its selected index to index 4, May counted from 0; from index
        // 9 that is roll(-5).
        wheels[1].roll(5 - 1 - wheels[1].getSelectedIndex())
        // The picker's finish button is looked up with inWindows, not in the activity's own view
        // tree.
        inWindows(com.qcloud.qclib.R.id.btn_picker_finish).performClick()

        // w1-w5, w8, w9 made since 2024-05-01; w6 cancelled and w7 refused are left out
        idleMainUntil { text(main, R.id.tv_order_deliver) == "7" }
        assertTrue(text(main, R.id.tv_begin_time).startsWith("2024-05-"))
        // Pie entries are read by reflection from the chart's private mList field; one send point
        // and three goods are expected.
        assertEquals(listOf("白云仓库"), pie(main, R.id.pie_send_point).map { it.marker })
        assertEquals(listOf("瓷砖", "水泥", "卫浴"), pie(main, R.id.pie_goods).map { it.marker })
        assertTrue(text(main, R.id.tv_pay_freight).contains("3300"))
    }

    @Test
    fun tasksAreFilteredByStatusAndOwnOnesCancelledOrDeleted() {
        // Tab 1 is the task list.
        val main = clientMain(1)
        // settle keeps the looper and its clock moving until the list has loaded RW2024060101.
        settle { main.texts().contains("RW2024060101") }
        // the dispatcher's tasks of this client are listed too, the other client's are not
        assertTrue(main.texts().contains("RW2024050101"))
        assertTrue(main.texts().none { it.startsWith("华南建材") || it == "RW2024051001" })

        // Cancels the task in RW2024060101's row, then confirms in the dialog.
        row(main, "RW2024060101").tapText("取消任务")
        dialog("确定").tapText("确定")
        // the list reloads: cancelled, it may now be deleted
        settle { task("t5").get("status").asInt == 3 && rows(main).any { it.texts().containsAll(listOf("RW2024060101", "删除任务")) } }

        // Opens the status filter and picks 已取消 (cancelled).
        main.tap("tv_status")
        popup().tapText("已取消")
        // Under the cancelled filter, the just-cancelled task with its delete button and the older
        // RW2024020101 both show, and the in-progress RW2024050101 is gone.
        settle { rows(main).map { it.texts() }.let { shown -> shown.any { "RW2024060101" in it && "删除任务" in it } && shown.any { "RW2024020101" in it } && shown.none { "RW2024050101" in it } } }

        row(main, "RW2024020101").tapText("删除任务")
        dialog("确定").tapText("确定")
        // Deleting RW2024020101 removes record t6 from the store and the row from the list.
        settle { task("t6") == null && rows(main).none { "RW2024020101" in it.texts() } }
    }

    @Test
    fun aTaskIsCreatedForTheShippersOwnClientAndEdited() {
        savedLogin(7)
        SharedUtil.writeString("user_abbr_name", "郑氏贸易")
        val form = screen(AddTaskActivity::class.java)
        // Fields are picked and filled by their label texts on the page once 业务类型 has shown.
        val page = form.window.decorView.waitForText("业务类型")
        page.choose("业务类型")
        dialog("整车").tapText("整车")
        page.choose("货物类型")
        dialog("建材").tapText("建材")
        page.fill("货物名称", "瓷砖")
        page.choose("货物单位")
        dialog("箱").tapText("箱")
        page.fill("货物数量", "150")
        page.fill("任务名称", "郑氏贸易七月配送")
        form.tap("btn_submit")
        // Waits until the form is finishing, the sign that the submit went through.
        idleMainUntil { form.isFinishing }

        // The new task is taken as the last one in the store's tasks list.
        val made = StubServer.store().list("tasks").last()
        // clientId and createdBy are both u7, the logged-in shipper; 整车 is saved as businessType 2
        // and 建材 as goodsType 3.
        assertEquals(listOf("u7", "u7", "2", "3", "瓷砖", "箱"), listOf("clientId", "createdBy", "businessType", "goodsType", "goodsName", "goodsUnit").map { made.get(it).asString })
        assertEquals(150.0, made.get("taskTotalNum").asDouble, 0.0)
        // A new task is stored with status 0.
        assertEquals(0, made.get("status").asInt)

        // Opened with ID t5, the form edits that task; 地板 appearing shows that its saved values
        // have loaded.
        val edit = screen(AddTaskActivity::class.java, Intent(app, AddTaskActivity::class.java).putExtra("ID", "t5"))
        edit.window.decorView.waitForText("地板").fill("任务名称", "郑氏贸易六月加急")
        edit.tap("btn_submit")
        idleMainUntil { edit.isFinishing }
        assertEquals("郑氏贸易六月加急", task("t5").get("name").asString)
        // beginTime, not touched by the edit, keeps its stored value.
        assertEquals("2024-06-01 08:00", task("t5").get("beginTime").asString)
    }

    @Test
    fun taskDetailShowsItsProgressAndOrders() {
        val main = clientMain(1)
        row(main, "RW2024050101").performClick()
        // opened picks up the detail activity that the row click started from the main screen.
        val detail = opened<TaskDetailActivity>(main)
        val page = detail.window.decorView.waitForText("RW2024050101")
        // Checks the status 执行中, the quantity with its unit (1000.0箱), the goods, the business
        // type and the goods type.
        assertTrue(page.texts().containsAll(listOf("执行中", "1000.0箱", "瓷砖", "零担", "建材")))
        // The orders header is awaited separately and shows a count of one.
        page.waitForText("包含订单(1)")
    }

    @Test
    fun waybillsAreTrackedByStatusAndTheDispatcherCalled() {
        // Tab 2 is the waybill list.
        val main = clientMain(2)
        // 待提货, newest first: w9, then w2
        row(main, "YD202405100009").findViewById<View>(R.id.iv_call_dispatcher).performClick()
        dialog("13800000004")
        dialog("13800000004").tapText("取消")
        // Switches to the 已签收 (signed) status tab.
        main.window.decorView.tapText("已签收")
        // Signed waybill rows offer 查看评价 (view evaluation) and 投诉 (complaint).
        assertTrue(row(main, "YD202405050005").texts().containsAll(listOf("查看评价", "投诉")))
    }

    @Test
    fun companyInfoIsShownFromMine() {
        val main = clientMain(3)
        settle { main.texts().contains("郑货主") }
        main.tap("btn_my_company_info")
        // The company info screen is taken as whatever activity the button started.
        val info = opened<android.app.Activity>(main)
        val page = info.window.decorView.waitForText("郑氏贸易有限公司")
        // Checks the phone, goods and business types, logistics branch, dispatcher, credit code,
        // contract number and monthly settlement.
        assertTrue(page.texts().containsAll(listOf("13800000007", "建材", "零担", "恒远物流广州分公司", "孙调度", "91440101MA5CXXXX1A", "HT2024001", "月结")))
    }

    /**
     * Opens the main screen as the logged-in shipper (user type 7) on START_TAB: 0 workbench, 1
     * tasks, 2 waybills, 3 mine.
     */
    private fun clientMain(tab: Int): ClientMainActivity {
        savedLogin(7)
        val main = screen(ClientMainActivity::class.java, Intent(app, ClientMainActivity::class.java).putExtra("START_TAB", tab))
        main.answerPermissionRequest()
        return main
    }

    /**
     * Runs the main looper, its clock moving on, until the condition holds: the tabs are built after
     * the permission answer, and their pull-to-refresh starts a load only once laid out and animated.
     */
    private fun settle(done: () -> Boolean) = idleMainUntil {
        // Each pass moves the looper clock 50 ms on, so delayed posts such as refresh animations
        // run; a plain idle runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    }

    /**
     * Children of every shown RecyclerView; lists on hidden tabs are skipped. Only laid-out child
     * views count, not every adapter item.
     */
    private fun rows(main: ClientMainActivity) = main.window.decorView.all().filterIsInstance<RecyclerView>().filter { it.isShown }
        .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /** The shown list row with the text, once laid out. */
    private fun row(main: ClientMainActivity, text: String): View {
        settle { rows(main).any { it.texts().contains(text) } }
        // After settle the row is present, so first() finds it.
        return rows(main).first { it.texts().contains(text) }
    }

    private fun text(main: ClientMainActivity, id: Int) = main.findViewById<TextView>(id).text.toString()

    private fun pie(main: ClientMainActivity, id: Int): List<PieChartView.PieEntry> =
        ReflectionHelpers.getField(main.findViewById<PieChartView>(id), "mList")

    /** Rolls a wheel by rows (back when negative), as a slow drag does. */
    private fun WheelView.roll(rows: Int) {
        // itemHeight, read by reflection, is the drag distance in pixels for one row.
        val step = ReflectionHelpers.getField<Float>(this, "itemHeight")
        val y = height / 2f
        // Down, move and up are spaced 1 s apart. Dragging up by rows × itemHeight rolls forward,
        // so rows -2 with itemHeight 40 moves the finger from y to y + 80.
        listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - rows * step, MotionEvent.ACTION_UP to y - rows * step).forEachIndexed { i, (action, at) ->
            dispatchTouchEvent(MotionEvent.obtain(0, i * 1000L, action, width / 2f, at, 0))
        }
    }
}
