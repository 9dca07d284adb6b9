/*
 * Robolectric tests drive the receiver's sign screen and both main screens against the in-process
 * stub server. Each test checks what the screen shows or toasts, and then what the server's store
 * holds. Every test starts the app fresh, and tearDown closes the shown screens before the server
 * stops. Users are signed in either through loginAs or by saving a token that the store issues for
 * a given user id. Some tests call view models directly, past hidden buttons, so that a refusal
 * can only come from the server's own check.
 */
package com.vellario.receive

import android.view.View
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.qcloud.qclib.widget.customview.StarView
import com.vellario.receive.ui.main.widget.ReceiveMainActivity
import com.vellario.receive.ui.waybill.viewmodel.impl.SignWaybillVMImpl
import com.vellario.receive.ui.waybill.widget.SignActivity
import com.vellario.receive.ui.waybill.widget.SignWaybillFragment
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The checks of the receiver's and sender's screens and of the server behind them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class ReceiveStaffChecksTest {

    @Before
    fun setUp() = startApp()

    @After
    fun tearDown() {
        // Screens close before the server stops, so the timers they run end first.
        closeScreens()
        StubServer.stop()
    }

    @Test
    fun aSignWithoutARatingIsRefusedAndLeavesTheWaybillToSign() {
        loginAs(5)
        val sign = open(SignActivity::class.java, intentOf(SignActivity::class.java, "ID" to "w4"))
        val form = sign.window.decorView.waitForText("南山门店")
        // All three ratings are cleared to 0, so the form holds no rating at all, and the toast
        // expected below asks for 1 to 5 stars.
        for (star in listOf(R.id.star_in_time, R.id.star_goods_full, R.id.star_service)) sign.findViewById<StarView>(star).mark = 0
        form.tap("提交")
        assertEquals("请为时效、货物完好和服务评分（1-5星）", toast())
        // The store is read right after the refusal: w4 keeps status 3 and its first item has no
        // evaluation, so the refused form changed nothing on the server.
        val w4 = StubServer.store().find("waybills", "id", "w4")
        assertEquals(3, w4.get("status").asInt)
        assertFalse(w4.getAsJsonArray("items")[0].asJsonObject.has("evaluation"))
    }

    @Test
    fun eachReceiverOfAWaybillWithTwoReceivePointsSignsOnlyHisOwnGoods() {
        // w10：南山门店的瓷砖由周收货 (u5) 收，天河门店的地板由钱收货 (u8) 收
        fun signPages(userId: String): List<View> {
            // Each call signs in as the given user with a token the store issues for that user,
            // and then opens a fresh sign screen for w10. Waiting for both store names lets both
            // fragments load. The result holds one root view per SignWaybillFragment, in fragment
            // manager order.
            TokenUtil.saveToken(StubServer.store().issueToken(StubServer.store().find("users", "id", userId)))
            val sign = open(SignActivity::class.java, intentOf(SignActivity::class.java, "ID" to "w10"))
            sign.window.decorView.waitForText("天河门店").waitForText("南山门店")
            return sign.supportFragmentManager.fragments.filterIsInstance<SignWaybillFragment>().map { it.requireView() }
        }
        // isShown is false when the view or any of its ancestors is not visible.
        fun View.shows(id: Int) = findViewById<View>(id).isShown
        loginAs(5)
        var pages = signPages("u5")
        assertTrue(pages[0].shows(R.id.layout_un_evaluation))
        // 别人的货物：没有签收表单，只说尚未签收；服务端也不让他签
        assertTrue(pages[1].shows(R.id.layout_empty) && !pages[1].shows(R.id.layout_sign_content))
        // A view model built outside any screen submits item i12 as u5 with full ratings, skipping
        // the missing form, so the refusal comes from the server alone.
        val other = SignWaybillVMImpl().apply { orderWaybillId = "w10"; orderItemId = "i12"; submit(5, 5, 5, "") }
        // The answer arrives asynchronously, so the main looper idles until submitRes holds it.
        idleMainUntil { other.submitRes.value != null }
        assertEquals("只能签收由您收货的货物", other.submitRes.value!!.message)

        pages = signPages("u8")
        assertTrue(pages[0].shows(R.id.layout_empty) && pages[1].shows(R.id.layout_un_evaluation))
        // Toasts are cleared before the click, so the success toast read next comes from this
        // click and not from an earlier one.
        ShadowToast.reset()
        pages[1].findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("签收评价成功", toast())
        // With only u8's goods signed, w10 stays at status 3. It reaches 4 only after u5 signs as
        // well, which is checked below.
        assertEquals(3, StubServer.store().find("waybills", "id", "w10").get("status").asInt)
        // 周收货再打开：对方的货物显示其评价；签了自己的，运单完成
        pages = signPages("u5")
        assertTrue(pages[1].shows(R.id.layout_has_evaluation))
        ShadowToast.reset()
        pages[0].findViewById<View>(R.id.btn_submit).performClick()
        assertEquals("签收评价成功", toast())
        assertEquals(4, StubServer.store().find("waybills", "id", "w10").get("status").asInt)
    }

    @Test
    fun aSenderWithOneIdentityIsOfferedNoSwitchAndTheServerRefusesIt() {
        loginAs(6)
        // With the second identity flag false, the switch button is expected to stay hidden.
        SharedUtil.writeBoolean("user_second_id", false)
        // The token is kept to prove that the refused switch leaves the login as it was.
        val token = TokenUtil.getToken()
        val main = open(StaffMainActivity::class.java, intentOf(StaffMainActivity::class.java, "START_TAB" to 1))
        main.window.decorView.waitForText("吴发货")
        assertFalse(main.findViewById<android.view.View>(R.id.btn_switch_receive).isShown)

        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        (mine.getMViewModel() as MineVMImpl).selectReceive()
        assertEquals("没有该身份", toast())
        assertFalse(main.isFinishing)
        assertEquals(token, TokenUtil.getToken())
        assertEquals(6, SharedUtil.getInt("user_type", -1))
    }

    @Test
    fun aReceiverWithOneIdentityWhoseSwitchIsRefusedStaysOnHisScreen() {
        // No loginAs here: receiver u8 is signed in by saving a token and user type 5 by hand.
        TokenUtil.saveToken(StubServer.store().issueToken(StubServer.store().find("users", "id", "u8")))
        SharedUtil.writeInt("user_type", 5)
        val main = open(ReceiveMainActivity::class.java, intentOf(ReceiveMainActivity::class.java, "START_TAB" to 1))
        main.window.decorView.waitForText("钱收货")
        val mine = main.supportFragmentManager.fragments.filterIsInstance<com.vellario.receive.ui.mine.widget.MineFragment>().single()
        (mine.getMViewModel() as com.vellario.receive.ui.mine.viewmodel.impl.MineVMImpl).selectSend()
        assertEquals("没有该身份", toast())
        assertFalse(main.isFinishing)
        assertEquals(5, SharedUtil.getInt("user_type", -1))
    }

    @Test
    fun theMineTabOfALoggedOutReceiverOrSenderOpensTheLogin() {
        // setUp signs nobody in. Each pair holds a main screen and the USER_CLASSIFY value its
        // login screen must get: 3 for the receiver and 0 for the sender.
        for ((screen, classify) in listOf(ReceiveMainActivity::class.java to 3, StaffMainActivity::class.java to 0)) {
            val main = open(screen)
            main.window.decorView.waitForText("我的").tap("我的")
            val login = nextScreen()
            assertEquals(LoginActivity::class.java.name, login.component?.className)
            assertEquals(classify, login.getIntExtra("USER_CLASSIFY", -1))
        }
    }
}
