/*
 * Exercises the incoming voice and video call screens under Robolectric. The call manager's
 * receiveCall makes the app start a call activity, which the test builds from that very start
 * intent and drives with its answer, hang-up and refuse buttons. After each action, settle
 * advances the main looper by 300 ms so that delayed state updates land before the call-state text
 * is read. The outcome is also checked in the conversation with the caller: its last message must
 * carry the call-type attribute and a text for the result. Setup signs in and sets a device
 * ringtone, and teardown stops the stub server.
 */
package com.vellario.chat.ui.activity.widget

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.hyphenate.chat.EMCallStateChangeListener.CallError
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.vellario.chat.R
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
import com.vellario.testing.setDeviceRingtone
import com.vellario.testing.signInToChat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CallScreensTest {
    /**
     * Getters rather than stored values, so each access reads the application and call manager of
     * the current test environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val calls get() = EMClient.getInstance().callManager()

    @Before
    fun setUp() {
        signInToChat(2)
        setDeviceRingtone()
    }

    @After
    fun tearDown() = StubServer.stop()

    /** The chat server rings; the app's receiver opens a call screen, which is then shown. */
    private fun ring(video: Boolean): android.app.Activity {
        calls.receiveCall("tms_u4", video)
        // The app starts the screen asynchronously, so the test idles until an activity start has
        // been recorded before taking it.
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        // The expected screen depends only on the video flag. The intent must name that screen and
        // carry the caller's username.
        val screen = if (video) VideoCallActivity::class.java else VoiceCallActivity::class.java
        assertEquals(screen.name, intent.component?.className)
        assertEquals("tms_u4", intent.getStringExtra("username"))
        // Building from the app's own intent gives the screen the same extras it would get in the
        // app.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * 300 ms of looper time lets delayed UI work run before the state text or isFinishing is read.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun state(screen: android.app.Activity) = screen.findViewById<TextView>(R.id.tv_call_state).text.toString()

    /**
     * The newest message in the caller's conversation, where the app leaves its record of the
     * call.
     */
    private fun record(): EMMessage = EMClient.getInstance().chatManager().getConversation("tms_u4", null, false).lastMessage

    @Test
    fun anIncomingVoiceCallIsAnsweredThenHungUpByTheCaller() {
        val screen = ring(video = false)
        screen.findViewById<View>(R.id.btn_answer_call).performClick()
        settle()
        assertEquals("通话中…", state(screen))

        // The peer ends the call without an error. The screen must show that the other side hung
        // up and must finish.
        calls.peerEnds(CallError.ERROR_NONE)
        settle()
        assertEquals("对方已挂断", state(screen))
        assertTrue(screen.isFinishing)
        // The default of false means a missing attribute fails the check.
        assertTrue(record().getBooleanAttribute("is_voice_call", false))
        assertTrue((record().body as EMTextMessageBody).message.startsWith("通话时长"))
    }

    @Test
    fun anIncomingVideoCallIsAnsweredThenHungUpHere() {
        val screen = ring(video = true)
        screen.findViewById<View>(R.id.btn_answer_call).performClick()
        settle()
        assertEquals("通话中…", state(screen))

        // Here the local side hangs up, so the expected state text differs from the case where the
        // peer ends the call.
        screen.findViewById<View>(R.id.btn_hangup_call).performClick()
        settle()
        assertEquals("挂断", state(screen))
        assertTrue(screen.isFinishing)
        assertTrue(record().getBooleanAttribute("is_video_call", false))
    }

    @Test
    fun aCallRefusedHereOrUnansweredIsRecordedSo() {
        val refused = ring(video = false)
        refused.findViewById<View>(R.id.btn_refuse_call).performClick()
        settle()
        assertEquals("已拒绝", (record().body as EMTextMessageBody).message)

        // This call is never answered. The return value is unused because only the record matters,
        // and the record must say unanswered, not refused.
        ring(video = true)
        calls.peerEnds(CallError.ERROR_NONE)
        settle()
        assertEquals("未接听", (record().body as EMTextMessageBody).message)
    }
}
