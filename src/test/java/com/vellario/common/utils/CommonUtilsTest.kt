/*
 * Checks the common utils: MessageUtil's unread counters, the key listeners that filter price and
 * plate input, and the OCR field checks.
 */
package com.vellario.common.utils

import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {

    @Test
    fun unreadCountsGoUpOnArrivalAndDownWhenRead() {
        MessageUtil.addMessageNum()
        MessageUtil.addMessageNum()
        MessageUtil.addConversationNum()
        // 工作台角标是通知加聊天，没有聊天的角色只看通知
        assertEquals(3, MessageUtil.getUnRead())
        assertEquals(2, MessageUtil.getUnReadMessage())

        // 打开会话减去它的未读数，不会减成负数
        MessageUtil.clearConversationNum(5)
        assertEquals(2, MessageUtil.getUnRead())
        MessageUtil.clearMessageNum()
        assertEquals(0, MessageUtil.getUnRead())
    }

    @Test
    fun priceInputKeepsOneDotAndTwoDecimals() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val input = EditText(activity)
        input.keyListener = PriceKeyListener()
        input.setText("")
        "12a..3456".forEach { input.text.append(it.toString()) }
        assertEquals("12.34", input.text.toString())

        input.keyListener = NumberCharKeyListener()
        input.setText("")
        // The whole text is appended in one go; the Chinese character and the dash are dropped,
        // leaving B12x.
        input.text.append("粤B-12x")
        assertEquals("B12x", input.text.toString())
    }

    @Test
    fun ocrFieldChecks() {
        assertTrue(OcrUtil.isRightCarVin("LSVAU2180N2183294"))
        // One character short of the 17 in the valid VIN.
        assertFalse(OcrUtil.isRightCarVin("LSVAU2180N218329"))
        // Carries a letter O where the valid VIN has a digit.
        assertFalse(OcrUtil.isRightCarVin("LSVAU2180N21832O4"))
        assertTrue(OcrUtil.isRightIcCar("360100123456"))
        assertFalse(OcrUtil.isRightIcCar("36A1"))
    }
}
