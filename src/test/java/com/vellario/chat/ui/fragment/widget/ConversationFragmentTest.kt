/*
 * Checks the conversation list fragment. Two peers send texts, the fragment is hosted in the empty
 * ConversationHost activity, and its RecyclerView must list the peers by the names the server
 * supplies, newest conversation first, with unread counts. Typing in the keyword field filters the
 * rows, and clicking a row starts ChatActivity for that peer.
 */
package com.vellario.chat.ui.fragment.widget

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.vellario.chat.R
import com.vellario.chat.ui.activity.widget.ChatActivity
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
import com.vellario.testing.receiveText
import com.vellario.testing.signInToChat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 放会话列表的页面（测试里代替消息中心） */
class ConversationHost : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class ConversationFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        signInToChat(4)
    }

    @After
    fun tearDown() = StubServer.stop()

    /**
     * Reads only rows that exist as children, so it sees data only after a layout pass.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString()
    }

    @Test
    fun conversationsShowTheServersNamesNewestFirstCanBeSearchedAndOpen() {
        receiveText("tms_u1", "运费已结")
        // The short sleep gives the second message a later timestamp, so the newest-first order is
        // deterministic.
        Thread.sleep(5)
        receiveText("tms_u2", "已到达装货地")
        shadowOf(Looper.getMainLooper()).idle()
        val host = Robolectric.buildActivity(ConversationHost::class.java).setup().get()
        // commitNow attaches the fragment synchronously, so its views can be looked up right away.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ConversationFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.list_content)
        idleMainUntil {
            // Measures and lays out the list on every poll, so rows for newly loaded conversations
            // become children.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            names(list) == listOf("王司机", "李承运")
        }
        val unread = list.getChildAt(0).findViewById<TextView>(R.id.tv_unread).text
        // The top row's peer sent one message, which is still unread.
        assertEquals("1", unread)

        host.findViewById<AppCompatEditText>(R.id.et_keyword).setText("李")
        idleMainUntil { list.layout(0, 0, 1080, 1920); names(list) == listOf("李承运") }

        // After filtering, the only row is tms_u1, so the chat must open with that id.
        list.getChildAt(0).performClick()
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component?.className)
        assertEquals("tms_u1", chat.getStringExtra("userId"))
    }
}
