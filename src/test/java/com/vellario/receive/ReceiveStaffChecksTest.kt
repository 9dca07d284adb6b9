package com.vellario.receive

import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.qcloud.qclib.widget.customview.StarView
import com.vellario.receive.ui.main.widget.ReceiveMainActivity
import com.vellario.receive.ui.waybill.widget.SignActivity
import com.vellario.staff.ui.main.widget.StaffMainActivity
import com.vellario.staff.ui.mine.viewmodel.impl.MineVMImpl
import com.vellario.staff.ui.mine.widget.MineFragment
import com.vellario.stubserver.StubServer
import com.vellario.testing.closeScreens
import com.vellario.testing.idleMainUntil
import com.vellario.testing.intentOf
import com.vellario.testing.loginAs
import com.vellario.testing.nextScreen
import com.vellario.testing.open
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.toast
import com.vellario.testing.waitForText
import com.vellario.tms.ui.user.widget.LoginActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The checks of the receiver's and sender's screens and of the server behind them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ReceiveStaffChecksTest {

    @Before
    fun setUp() = startApp()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    @Test
    fun aSignWithoutARatingIsRefusedAndLeavesTheWaybillToSign() {
        loginAs(5)
        val sign = open(SignActivity::class.java, intentOf(SignActivity::class.java, "ID" to "w4"))
        val form = sign.window.decorView.waitForText("南山门店")
        for (star in listOf(R.id.star_in_time, R.id.star_goods_full, R.id.star_service)) sign.findViewById<StarView>(star).mark = 0
        form.tap("提交")
        assertEquals("请为时效、货物完好和服务评分（1-5星）", toast())
        val w4 = StubServer.store().find("waybills", "id", "w4")
        assertEquals(3, w4.get("status").asInt)
        assertFalse(w4.getAsJsonArray("items")[0].asJsonObject.has("evaluation"))
    }

    @Test
    fun aSenderWithOneIdentityIsOfferedNoSwitchAndTheServerRefusesIt() {
        loginAs(6)
        SharedUtil.writeBoolean("user_second_id", false)
        val token = TokenUtil.getToken()
        val main = open(StaffMainActivity::class.java, intentOf(StaffMainActivity::class.java, "START_TAB" to 1))
        main.window.decorView.waitForText("吴发货")
        assertFalse(main.findViewById<android.view.View>(R.id.btn_switch_receive).isShown)

        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        (mine.getMViewModel() as MineVMImpl).selectReceive()
        assertEquals("没有该身份", toast())
        assertEquals(token, TokenUtil.getToken())
        assertEquals(6, SharedUtil.getInt("user_type", -1))
    }

    @Test
    fun theMineTabOfALoggedOutReceiverOrSenderOpensTheLogin() {
        for ((screen, classify) in listOf(ReceiveMainActivity::class.java to 3, StaffMainActivity::class.java to 0)) {
            val main = open(screen)
            main.window.decorView.waitForText("我的").tap("我的")
            val login = nextScreen()
            assertEquals(LoginActivity::class.java.name, login.component?.className)
            assertEquals(classify, login.getIntExtra("USER_CLASSIFY", -1))
        }
    }
}
