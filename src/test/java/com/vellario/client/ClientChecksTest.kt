/*
 * Checks the shipper's task form validation and the server's ownership rules for tasks. setUp
 * starts the app, restores a saved login and stores an abbreviated company name. Teardown closes
 * screens and stops the stub server. The first test fills AddTaskActivity through text-labelled
 * helpers and submits with a field missing, expecting a toast and no new task in the stub store.
 * The second test calls TaskVMImpl directly, waits for operateRes and checks the server's
 * rejection messages and that the stored task was left unchanged.
 */
package com.vellario.client

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.qcloud.qclib.utils.SharedUtil
import com.vellario.client.ui.task.viewmodel.impl.TaskVMImpl
import com.vellario.client.ui.task.widget.AddTaskActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.app
import com.vellario.testing.choose
import com.vellario.testing.closeScreens
import com.vellario.testing.dialog
import com.vellario.testing.fill
import com.vellario.testing.idleMainUntil
import com.vellario.testing.savedLogin
import com.vellario.testing.screen
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.toast
import com.vellario.testing.waitForText
import com.vellario.tms.ui.waybill.tapText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The checks the shipper's task screens and the server make. */
@RunWith(RobolectricTestRunner::class)
class ClientChecksTest {

    @Before
    fun setUp() {
        startApp()
        savedLogin(7)
        SharedUtil.writeString("user_abbr_name", "郑氏贸易")
    }

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    /**
     * Counts tasks in the stub server's store, to show that a rejected submit adds nothing.
     */
    private fun tasks() = StubServer.store().list("tasks").size

    @Test
    fun aTaskWithoutGoodsOrAmountIsNotSent() {
        val form = screen(AddTaskActivity::class.java)
        val page = form.window.decorView.waitForText("业务类型")
        page.choose("业务类型")
        // Each picker opens a dialog, and the option is tapped inside the dialog found by its
        // text.
        dialog("整车").tapText("整车")
        page.choose("货物类型")
        dialog("建材").tapText("建材")
        page.choose("货物单位")
        dialog("吨").tapText("吨")
        page.fill("任务名称", "郑氏贸易试单")
        // Taken after the form is mostly filled but before any submit.
        val before = tasks()

        page.fill("货物数量", "10")
        // Toasts are reset before each submit, so toast() reads this submit's message.
        ShadowToast.reset()
        form.tap("btn_submit")
        // Quantity is set but the goods name is missing, so the name check fires.
        assertEquals("请输入货物名称", toast())

        page.fill("货物名称", "瓷砖")
        // Now the name is set and the quantity emptied, so the quantity check fires.
        page.fill("货物数量", "")
        ShadowToast.reset()
        form.tap("btn_submit")
        assertEquals("请输入货物数量", toast())
        assertFalse(form.isFinishing)
        assertEquals(before, tasks())
    }

    @Test
    fun aShipperChangesOnlyTheTasksHeReleasedHimself() {
        val screen = screen(AddTaskActivity::class.java, Intent(app, AddTaskActivity::class.java).putExtra("ID", "t1"))
        // The view model is scoped to the screen and is called directly, bypassing the form.
        val vm = ViewModelProvider(screen).get(TaskVMImpl::class.java)
        // t1 is the dispatcher's task for his client: listed to him, not his to cancel
        StubServer.store().find("tasks", "id", "t1").addProperty("status", 0)
        vm.cancelTask("t1")
        idleMainUntil { vm.operateRes.value != null }
        assertEquals("只能操作自己下达的任务", vm.operateRes.value!!.message)
        assertEquals(0, StubServer.store().find("tasks", "id", "t1").get("status").asInt)

        // the other client's task is not his to see
        vm.operateRes.value = null
        vm.deleteTask("t4")
        idleMainUntil { vm.operateRes.value != null }
        assertEquals("任务不存在", vm.operateRes.value!!.message)
    }
}
