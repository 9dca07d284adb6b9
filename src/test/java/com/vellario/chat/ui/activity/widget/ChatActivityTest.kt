/*
 * Drives ChatActivity under Robolectric against the stub server and a signed-in chat client,
 * checking what the chat screen sends, shows and opens. Every test opens the screen through open,
 * which always sets the peer userId and then applies any waybill extras. Results are read back
 * from the conversation with that peer. Sending and loading are asynchronous, so the tests poll
 * with idleMainUntil until the messages reach SUCCESS or the list adapter reaches a count. Input
 * controls are found by walking the view tree with the private descendants helpers rather than by
 * id. WaybillDetailScreen is an empty activity that the router points at, so detail navigation can
 * be checked by class name.
 */
package com.vellario.chat.ui.activity.widget

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocationClient
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMLocationMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.vellario.chat.R
import com.vellario.chat.widgets.CustomChatRowProvider
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
import com.vellario.testing.routeTo
import com.vellario.testing.signInToChat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** 运单详情（测试里代替 /common/DetailActivity） */
class WaybillDetailScreen : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        signInToChat(4)
    }

    @After
    fun tearDown() {
        StubServer.stop()
        // Clears the fake position after each test, so a fix set in one test does not reach the
        // next. The no-fix test depends on this.
        AMapLocationClient.clearPosition()
    }

    /**
     * extras runs after userId is put, so a test could override it. The default adds nothing.
     */
    private fun open(extras: Intent.() -> Unit = {}): ChatActivity {
        val intent = Intent(app, ChatActivity::class.java).putExtra("userId", "tms_u2").apply(extras)
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
    }

    /**
     * The tests index this list in send order, with the waybill card at 0.
     */
    private fun messages() = EMClient.getInstance().chatManager().getConversation("tms_u2", null, false).allMessages

    private fun text(message: EMMessage) = (message.body as EMTextMessageBody).message

    @Test
    fun dispatcherSendsTheWaybillCardAndTypedTextToTheDriver() {
        // With a waybill id passed, opening the chat sends a waybill card before anything typed.
        // The card text puts the number, the address and the goods on separate lines.
        val chat = open {
            putExtra("WAYBILL_ID", "w1").putExtra("WAYBILL_STATUS", 2).putExtra("WAYBILL_NO", "YD20240001")
                .putExtra("WAYBILL_ADDRESS", "广州-深圳").putExtra("WAYBILL_GOODS", "钢材 10吨")
        }
        val title = chat.findViewById<TextView>(R.id.tv_title)
        // The title is filled in asynchronously with the peer's display name, so the test waits
        // for it before typing.
        idleMainUntil { title.text == "王司机" }

        val input = chat.findViewById<EaseChatInputMenu>(R.id.input_menu)
        input.findViewWithEditText().setText("明天几点装货？")
        input.findButton("发送").performClick()
        // Waits until both the card and the typed text are delivered, not just queued.
        idleMainUntil { messages().size == 2 && messages().all { it.status == EMMessage.Status.SUCCESS } }

        assertEquals("运单信息：\nYD20240001\n广州-深圳\n钢材 10吨", text(messages()[0]))
        assertEquals("w1", messages()[0].getStringAttribute("waybill_id"))
        assertEquals("明天几点装货？", text(messages()[1]))
        // Exactly two rows, so the card is not listed twice.
        assertEquals(2, chat.findViewById<EaseChatMessageList>(R.id.list_message).listView.adapter.count)
    }

    @Test
    fun tappingTheWaybillCardOpensItsDetailWhileAPlainMessageOpensNothing() {
        // Routes the detail path to WaybillDetailScreen so that the start can be checked by class.
        routeTo("/common/DetailActivity", WaybillDetailScreen::class.java)
        val chat = open { putExtra("WAYBILL_ID", "w1").putExtra("WAYBILL_STATUS", 3) }
        val list = chat.findViewById<EaseChatMessageList>(R.id.list_message).listView
        chat.findViewById<EaseChatInputMenu>(R.id.input_menu).apply {
            findViewWithEditText().setText("收到")
            findButton("发送").performClick()
        }
        idleMainUntil { list.adapter.count == 2 }

        // Position 1 is the typed text. After a full idle, no activity start may have been
        // recorded.
        list.performItemClick(null, 1, 1)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).peekNextStartedActivity())

        // Position 0 is the card. Its click carries the waybill id and status from the chat's own
        // extras into the detail intent.
        list.performItemClick(null, 0, 0)
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        val detail = shadowOf(app).nextStartedActivity
        assertEquals(WaybillDetailScreen::class.java.name, detail.component?.className)
        assertEquals("w1", detail.getStringExtra("WAYBILL_ID"))
        assertEquals(3, detail.getIntExtra("WAYBILL_STATUS", 0))
    }

    @Test
    fun aMessageFromThePeerIsShownAndMarkedRead() {
        val chat = open()
        // A text arriving while the chat is open must appear in the list and leave the unread
        // count at zero.
        com.vellario.testing.receiveText("tms_u2", "已到达装货地")
        val list = chat.findViewById<EaseChatMessageList>(R.id.list_message).listView
        idleMainUntil { list.adapter.count == 1 }
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("tms_u2", null, false).unreadMsgCount)
    }

    @Test
    fun aPlaceFromTheLocationScreenAndABigExpressionAreSentButNotAPlaceWithoutAddress() {
        // A fake position with an address, so the location screen has a fix to return.
        AMapLocationClient.setPosition(23.13, 113.26, "广州市天河区体育西路")
        val chat = open()
        val input = chat.findViewById<EaseChatInputMenu>(R.id.input_menu)
        // The entry is found by its label. The started-for-result intent is then used to build
        // LocationActivity as the app would.
        input.descendants().filterIsInstance<TextView>().first { it.text == "位置" }.performClick()
        val map = shadowOf(chat).nextStartedActivityForResult
        assertEquals(LocationActivity::class.java.name, map.intent.component?.className)
        val location = Robolectric.buildActivity(LocationActivity::class.java, map.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        location.findViewById<View>(R.id.btn_right).performClick()
        // First result: what LocationActivity returned after its confirm button. This is sent as a
        // location message.
        shadowOf(chat).receiveResult(map.intent, Activity.RESULT_OK, shadowOf(location).resultIntent)
        // Second result has an empty address. Only two messages arrive, and the first is the
        // location, so this one must be dropped.
        shadowOf(chat).receiveResult(map.intent, Activity.RESULT_OK, Intent().putExtra("latitude", 23.0).putExtra("address", ""))

        input.findButton("表情").performClick()
        // The expression is picked by content description. Its message text is the bracketed name,
        // and it carries an expression id attribute.
        input.descendants().first { it.contentDescription == "大笑" }.performClick()
        idleMainUntil { messages().size == 2 && messages().all { it.status == EMMessage.Status.SUCCESS } }

        assertEquals("广州市天河区体育西路", (messages()[0].body as EMLocationMessageBody).address)
        // Longitude is a double passed through the intent, so it is compared within 1e-6.
        assertEquals(113.26, (messages()[0].body as EMLocationMessageBody).longitude, 1e-6)
        assertEquals("[大笑]", text(messages()[1]))
        assertEquals("em1002", messages()[1].getStringAttribute("em_expression_id"))
    }

    @Test
    fun theLocationScreenSendsNoPlaceBeforeItHasAFix() {
        val chat = open()
        chat.findViewById<EaseChatInputMenu>(R.id.input_menu).descendants().filterIsInstance<TextView>().first { it.text == "位置" }.performClick()
        val map = shadowOf(chat).nextStartedActivityForResult
        val location = Robolectric.buildActivity(LocationActivity::class.java, map.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        location.findViewById<View>(R.id.btn_right).performClick()
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast())
        assertFalse(location.isFinishing)
    }

    @Test
    fun aCallRecordGetsTheCallRowWhileTheWaybillCardIsAPlainRow() {
        // The call record is saved straight to the store before the chat opens, so it is listed
        // ahead of the card that the chat sends on opening.
        val record = EMMessage.createReceiveMessage(EMMessage.Type.TXT)
        record.addBody(EMTextMessageBody("通话时长 00:05"))
        record.from = "tms_u2"
        record.setAttribute("is_video_call", true)
        EMClient.getInstance().chatManager().saveMessage(record)
        val chat = open { putExtra("WAYBILL_ID", "w1").putExtra("WAYBILL_NO", "YD20240001") }
        val list = chat.findViewById<EaseChatMessageList>(R.id.list_message).listView
        idleMainUntil { list.adapter.count == 2 }

        // A text carrying the video-call attribute gets the custom received-video-call row type.
        // The card keeps view type 0, the plain row.
        assertEquals(CustomChatRowProvider.MESSAGE_TYPE_RECV_VIDEO_CALL, list.adapter.getItemViewType(0))
        assertEquals("[视频通话] 通话时长 00:05", (list.adapter.getView(0, null, list) as TextView).text)
        assertEquals(0, list.adapter.getItemViewType(1))
        assertTrue((list.adapter.getView(1, null, list) as TextView).text.startsWith("运单信息：\nYD20240001"))
    }

    /**
     * Takes the first EditText in a pre-order walk of the menu.
     */
    private fun android.view.ViewGroup.findViewWithEditText(): EditText = descendants().filterIsInstance<EditText>().first()

    private fun android.view.ViewGroup.findButton(text: String): Button =
        descendants().filterIsInstance<Button>().first { it.text == text }

    /**
     * Pre-order, depth-first walk that includes the view itself. A view that is not a group yields
     * just itself.
     */
    private fun android.view.View.descendants(): List<android.view.View> =
        if (this is android.view.ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).descendants() } else listOf(this)
}
