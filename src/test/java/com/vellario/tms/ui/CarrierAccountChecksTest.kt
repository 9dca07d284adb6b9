/*
 * Drives the registration, bank card, insurance, driver invitation, bill and fleet invitation
 * screens and view models under Robolectric, feeding them bad or refused input. Each test asserts
 * the toast or error message that comes back, then reads StubServer's store to show that nothing
 * was written. setUp starts the app before every test, and tearDown closes the screens before
 * stopping StubServer. toastAfter resets the toast shadow, runs one action and then idles the main
 * looper until a toast appears, so each assertion reads only the toast that the action itself
 * produced.
 */
package com.vellario.tms.ui

import android.widget.AutoCompleteTextView
import androidx.lifecycle.ViewModelProviders
import com.google.gson.JsonObject
import com.vellario.common.beans.UploadFileBean
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
import com.vellario.testing.loginAs
import com.vellario.testing.closeScreens
import com.vellario.testing.startApp
import com.vellario.testing.tap
import com.vellario.testing.type
import com.vellario.tms.R
import com.vellario.tms.ui.bill.viewmodel.impl.BillListVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.CarInsuranceVMImpl
import com.vellario.tms.ui.mine.viewmodel.impl.MyCarrierVMImpl
import com.vellario.tms.ui.mine.widget.BindDriverActivity
import com.vellario.tms.ui.mine.widget.CarInsuranceActivity
import com.vellario.tms.ui.user.viewmodel.impl.InputBankVMImpl
import com.vellario.tms.ui.user.widget.EditBankActivity
import com.vellario.tms.ui.user.widget.RegisterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The checks the account screens make, and the server's answers they rest on. */
@RunWith(RobolectricTestRunner::class)
class CarrierAccountChecksTest {

    @Before
    fun setUp() = startApp()

    @After
    fun tearDown() {
        closeScreens()
        StubServer.stop()
    }

    private fun toastAfter(action: () -> Any?): String? {
        // Resetting first matters: otherwise getTextOfLatestToast would still hold the previous
        // check's text, and the wait below would end at once on that stale toast.
        ShadowToast.reset()
        action()
        idleMainUntil { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun registrationFormChecksPhoneCodePasswordAndAgreementThenTheServerChecksTheCodes() {
        val screen = screenOf<RegisterActivity>()
        // The register screen asks for a picture code when it opens, and typing it below reads the
        // code from the store, so the test waits until the store holds it.
        idleMainUntil { store().get("picCode.register") != null }
        val submit: () -> Any? = { screen.tap("btn_submit") }
        // Each tap of submit, with one more field filled in, reaches the next check in turn: phone
        // given, phone shape, picture code, SMS code, password given, password rule, agreement.
        // The order of these fills therefore follows the order in which the screen checks its
        // fields.
        assertEquals("请先输入手机号码", toastAfter(submit))
        screen.type("et_phone", "1391234")
        assertEquals("请先输入正确的手机号码", toastAfter(submit))
        screen.type("et_phone", "13800000001")
        assertEquals("请输入图形验证码", toastAfter(submit))
        screen.type("et_pic_code", store().get("picCode.register").asString)
        assertEquals("请输入短信验证码", toastAfter(submit))
        screen.type("et_verify_code", "000000")
        assertEquals("请设置密码", toastAfter(submit))
        screen.type("et_password", "12")
        assertEquals("您设置的密码不符合规范，6-18位，可支持数字、字母（区分大小写），不能使用非法字符", toastAfter(submit))
        screen.type("et_password", "abc12345")
        assertEquals("请先同意《注册协议》", toastAfter(submit))
        // 已注册的手机号收不到注册验证码；验证码不对不能注册
        assertEquals("该手机号已注册", toastAfter { screen.tap("btn_get_code") })
        // The number is switched to one that is not yet in users, the picture code is read again
        // from the store and the box is ticked. That leaves the typed SMS code as the only wrong
        // input.
        screen.type("et_phone", "13912345678")
        screen.type("et_pic_code", store().get("picCode.register").asString)
        screen.tap("cb_agree")
        assertEquals("短信验证码错误", toastAfter(submit))
        // The absence of a users row for the number shows that the refused code created nothing.
        assertNull(store().find("users", "phone", "13912345678"))
    }

    @Test
    fun bankCardNumberThatFailsTheScreenOrTheServerIsNotStored() {
        loginAs(1)
        val screen = screenOf<EditBankActivity>()
        val bank = screen.findViewById<AutoCompleteTextView>(R.id.et_bank_name)
        bank.requestFocus()
        // The bank field's adapter fills with four banks only after it gains focus, so the item
        // click and the text are set after that load.
        idleMainUntil { bank.adapter?.count == 4 }
        bank.onItemClickListener.onItemClick(null, null, 3, 0)
        bank.setText("招商银行")
        screen.type("et_card_num", "622588001")
        // A nine-digit card number is refused by the screen itself, with the screen's own message.
        assertEquals("请输入正确的银行卡号", toastAfter { screen.tap("btn_submit") })
        // Calling the view model directly sends a number that ends in a letter, and the answer
        // comes back through errorValue with a different message from the screen's.
        val vm = InputBankVMImpl().apply { save("李承运", "b4", "招商银行", "科技园支行", "62258800112233X") }
        assertEquals("银行卡号格式不正确", vm.errorValue.await().message)
        // u1's stored card number is unchanged after both refusals.
        assertEquals("6222020200112233445", record("accounts", "u1").getAsJsonObject("bank").get("cardNo").asString)
    }

    @Test
    fun insuranceWithoutADateIsNotSubmitted() {
        loginAs(1)
        val screen = screenOf<CarInsuranceActivity> { putExtra("ID", "car1") }
        // Putting two uploaded pictures into the screen's own view model leaves the date as the
        // only input missing when submit is tapped.
        ViewModelProviders.of(screen).get(CarInsuranceVMImpl::class.java).listPicture.value =
            listOf("up1.png", "up2.png").map { UploadFileBean().apply { id = it; url = "files/$it" } }
        screen.type("et_money", "50000")
        screen.type("et_company", "平安保险")
        assertEquals("请选择保险日期", toastAfter { screen.tap("btn_submit") })
        // car1 has no insuredAmount, which shows the submit never reached the store.
        assertFalse(record("cars", "car1").has("insuredAmount"))
    }

    @Test
    fun invitationRowWithoutAPhoneOrToADriverAlreadyBoundIsRefused() {
        loginAs(1)
        val screen = screenOf<BindDriverActivity> { putExtra("SIZE", 0) }
        screen.type("et_name", "陈师傅")
        // A row with a name but no phone is refused before the phone format is checked.
        assertEquals("请先填写司机资料", toastAfter { screen.tap("btn_submit") })
        screen.type("et_phone", "1370000")
        assertEquals("请输入正确的手机号码", toastAfter { screen.tap("btn_submit") })
        screen.type("et_name", "王司机")
        screen.type("et_phone", "13800000002")
        assertEquals("请先同意《司机与承运人协议》", toastAfter { screen.tap("btn_submit") })
        screen.tap("cb_agree")
        // With the agreement ticked, the phone of a user who is already this carrier's driver is
        // refused with a message naming that driver.
        assertEquals("王司机已是您的司机", toastAfter { screen.tap("btn_submit") })
        // No invitation row for u1 was added by any of the refused submits.
        assertEquals(0, store().list("carrierInvites").count { it.get("carrierId").asString == "u1" })
    }

    @Test
    fun refusedBillAndRefusedInvitationMoveOnAndCannotBeAnsweredTwice() {
        loginAs(3)
        // type 2 loads the bills that await reconciliation; single() makes the test fail unless u3
        // has exactly one.
        val toReconcile = BillListVMImpl().apply { type = 2; loadData(true) }
        val bill = toReconcile.listValue.await().list!!.single()
        toReconcile.refuse(bill.id!!)
        assertEquals("拒绝成功", toReconcile.refuseRes.await().message)
        // Refusing sets the bill's type to 4, so the pass that follows no longer finds it among
        // the pending bills.
        assertEquals(4, record("carrierBills", bill.id!!).get("type").asInt)
        toReconcile.pass(bill.id!!)
        assertEquals("该账单不在待对账中", toReconcile.passRes.await().message)

        store().add("carrierInvites", JsonObject().apply {
            addProperty("carrierId", "u3"); addProperty("carrierName", "赵氏运输"); addProperty("driverId", "u2"); addProperty("status", 0)
        })
        loginAs(2)
        val carriers = MyCarrierVMImpl()
        // Code 2 refuses the invitation, the same code that
        // driverRefusesAFleetsInvitationInHisFleets finds stored as the invite's status.
        carriers.handleInvite("u3", 2)
        assertEquals("操作成功", carriers.inviteRes.await().message)
        // await returns at once on any non-null value, so the first answer is cleared before the
        // second call.
        carriers.inviteRes.value = null
        // Accepting after the refusal finds no open invitation from u3.
        carriers.handleInvite("u3", 1)
        assertEquals("没有该承运人的邀请", carriers.inviteRes.await().message)
        // The driver's carrierIds still holds only u1, so the refusal did not bind u3.
        assertEquals("[\"u1\"]", record("drivers", "u2").get("carrierIds").toString())
    }
}
