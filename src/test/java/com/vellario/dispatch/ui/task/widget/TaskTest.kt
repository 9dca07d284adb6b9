/*
 * Drives the dispatcher's task screens under Robolectric: the task list on tab 1 of the main
 * screen, the task form for new and edited tasks, and a task's detail. Each test acts through
 * views found by text or id. It then reads the tasks collection of StubServer.store() to see what
 * the app sent. Waits are predicates handed to idleMainUntil, written over both the store and the
 * views. setUp logs in as a dispatcher, and tearDown closes the screens and then stops StubServer.
 */
package com.vellario.dispatch.ui.task.widget

import android.content.Intent
import com.vellario.dispatch.R
import com.vellario.dispatch.ui.main.widget.DispatchMainActivity
import com.vellario.dispatch.ui.order.widget.DetailActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.app
import com.vellario.testing.choose
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.fill
import com.vellario.testing.idleMainUntil
import com.vellario.testing.inWindows
import com.vellario.testing.intentOf
import com.vellario.testing.open
import com.vellario.testing.settled
import com.vellario.testing.startAsDispatcher
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.toast
import com.vellario.testing.waitForText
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

/** The dispatcher's tasks and the task form's check. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class TaskTest {

    @Before
    fun setUp() = startAsDispatcher()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /**
     * Yields null once the record is gone, and the delete check below relies on that.
     */
    private fun task(id: String) = StubServer.store().find("tasks", "id", id)

    @Test
    fun tasksAreFinishedFilteredByClientCancelledAndDeleted() {
        val main = open(DispatchMainActivity::class.java, intentOf(DispatchMainActivity::class.java, "START_TAB" to 1))
        // Finishing t1 goes through a confirm dialog. Its stored status must then become 2 and its
        // row must show 已完成 (finished).
        main.row("RW2024050101").tap(R.id.btn_finish)
        dialog("确定完成该任务吗？").tap("确定")
        // the list reloads before the client filter is picked (a refresh in progress ignores another)
        idleMainUntil { task("t1").get("status").asInt == 2 && main.row("RW2024050101").texts().contains("已完成") }

        main.window.decorView.settled()
        main.findViewById<android.view.View>(R.id.tv_client).performClick()
        // The client filter opens in a PopupWindow, so the wait is on Robolectric's latest popup
        // being shown rather than on a dialog.
        idleMainUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        popup().waitForText("华南建材").tap("华南建材")
        // Filtering by the chosen client must drop t1's row from the list.
        idleMainUntil { !main.window.decorView.texts().contains("RW2024050101") }

        // t2 is cancelled to status 3, and its row is awaited to offer 删除 (delete) before that
        // button is tapped. After the delete, the record must vanish from the store.
        main.row("RW2024051001").tap(R.id.btn_cancel)
        dialog("确定取消该任务吗？").tap("确定")
        idleMainUntil { task("t2").get("status").asInt == 3 }
        idleMainUntil { main.row("RW2024051001").texts().contains("删除") }
        main.row("RW2024051001").tap(R.id.btn_delete)
        dialog("确定删除该任务吗？").tap("确定")
        idleMainUntil { task("t2") == null }
    }

    @Test
    fun aNewTaskWaitsToBeAssignedAndAnEditIsKept() {
        val form = open(InputTaskActivity::class.java)
        val page = form.window.decorView.waitForText("客户名称")
        page.choose("客户名称")
        dialog("华南建材").tap("华南建材")
        page.choose("货物单位")
        dialog("吨").tap("吨")
        page.fill("货物数量", "200")
        page.fill("任务名称", "华南建材六月供货")
        page.choose("下达时间")
        // The picker's finish button is found with inWindows rather than in page, and confirms the
        // chosen issue time.
        inWindows(R.id.btn_picker_finish).performClick()
        page.tap("提交")
        // The form finishing marks a successful submit. The new task is taken as the last one in
        // the store's list.
        idleMainUntil { form.isFinishing }
        val task = StubServer.store().list("tasks").last()
        // businessType 2 and goodsName 水泥 are not entered by the test, yet they must be stored
        // along with the picked client c2, the unit, the name and status 0.
        assertEquals(listOf("c2", "华南建材六月供货", "2", "水泥", "吨", "0"),
            listOf("clientId", "name", "businessType", "goodsName", "goodsUnit", "status").map { task.get(it).asString })

        // Editing t2 passes its id as the ID extra. The form must first show the stored name
        // before it is replaced.
        val edit = open(InputTaskActivity::class.java, Intent(app, InputTaskActivity::class.java).putExtra("ID", "t2"))
        val editPage = edit.window.decorView.waitForText("华南建材工地供货")
        editPage.fill("任务名称", "华南建材工地二期")
        editPage.tap("提交")
        idleMainUntil { edit.isFinishing }
        assertEquals("华南建材工地二期", task("t2").get("name").asString)
    }

    @Test
    fun aTasksDetailListsItsOrdersAndOpensOne() {
        val detail = open(TaskDetailActivity::class.java, Intent(app, TaskDetailActivity::class.java).putExtra("ID", "t1"))
        // Tapping the listed order must start DetailActivity. That activity is then opened from
        // the recorded intent to show the order's goods.
        detail.window.decorView.waitForText("郑氏贸易五月配送").waitForText("DD202405090009").tap("DD202405090009")
        val order = shadowOf(app).nextStartedActivity
        assertEquals(DetailActivity::class.java.name, order.component?.className)
        open(DetailActivity::class.java, order).window.decorView.waitForText("瓷砖100箱")
    }

    @Test
    fun aTaskNeedsAName() {
        val form = open(InputTaskActivity::class.java)
        val page = form.window.decorView.waitForText("客户名称")
        page.choose("客户名称")
        dialog("郑氏贸易").tap("郑氏贸易")
        page.choose("货物单位")
        dialog("箱").tap("箱")
        page.fill("货物数量", "500")
        page.choose("下达时间")
        inWindows(R.id.btn_picker_finish).performClick()
        // The count is taken just before submitting, so the assertion below proves that the
        // missing name kept any task from being stored.
        val seeded = StubServer.store().list("tasks").size
        page.tap("提交")
        assertEquals("请输入任务名称", toast())
        assertEquals(seeded, StubServer.store().list("tasks").size)
    }
}
