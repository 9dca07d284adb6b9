/*
 * Tests the chat's video and voice sending, with device media set up by the testing helpers and
 * DeviceMediaRecorder shadowing the platform recorder. The video test opens the picker from the
 * chat's extended menu twice: once recording a new clip through RecorderVideoActivity and once
 * picking a clip already on the phone. Robolectric activities built separately do not pass results
 * to each other, so each result is handed back with receiveResult, using the finished activity's
 * result code and intent. The voice test holds the talk button for two seconds. Both tests then
 * check the delivered message bodies for length and file size.
 */
package com.vellario.chat.ui.activity.widget

import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.GridView
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMVideoMessageBody
import com.hyphenate.chat.EMVoiceMessageBody
import com.vellario.chat.R
import com.vellario.stubserver.StubServer
import com.vellario.testing.DeviceMediaRecorder
import com.vellario.testing.hold
import com.vellario.testing.idleMainUntil
import com.vellario.testing.setUpDeviceMedia
import com.vellario.testing.signInToChat
import com.vellario.testing.tap
import com.vellario.testing.texts
import com.vellario.testing.withText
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
import org.robolectric.annotation.Config
import java.io.File
import java.time.Duration

/** The chat's video and voice: the device's media and its recorder (com.vellario.testing.DeviceMedia). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceMediaRecorder::class])
class SelectVideoActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        signInToChat(4)
        setUpDeviceMedia()
        // Recording, storage and camera permissions are granted up front, so no permission request
        // interrupts the flows.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() = StubServer.stop()

    private fun chat() = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("userId", "tms_u2")).setup().get()

    /**
     * Only delivered messages are counted, so a message still sending does not satisfy the waits.
     */
    private fun sent(): List<EMMessage> = EMClient.getInstance().chatManager().getConversation("tms_u2", null, false).allMessages
        .filter { it.status == EMMessage.Status.SUCCESS }

    /** 视频 (under +, left open): the chat opens the video picker, which hands back what the user took or picked. */
    private fun pickVideo(chat: ChatActivity, choose: (SelectVideoActivity, GridView) -> Unit) {
        // The caller opens the extended menu once with + and it stays open, so the second pick
        // taps the label directly.
        chat.window.decorView.tap("视频")
        val request = shadowOf(chat).nextStartedActivityForResult
        val select = Robolectric.buildActivity(SelectVideoActivity::class.java, request.intent).setup().get()
        choose(select, select.findViewById(R.id.gridView))
        // The picker finishes itself once a clip is chosen. Its result is read only after that.
        idleMainUntil { select.isFinishing }
        shadowOf(chat).receiveResult(request.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    @Test
    fun aRecordedClipAndOneOfThePhonesVideosAreSentWithTheirLengths() {
        val chat = chat()
        chat.window.decorView.tap("+")
        pickVideo(chat) { select, grid ->
            // 拍摄视频 and the phone's clip
            assertEquals(2, grid.adapter.count)
            // Position 0 is the record entry, which starts RecorderVideoActivity for a result.
            grid.performItemClick(null, 0, 0)
            idleMainUntil { shadowOf(select).peekNextStartedActivityForResult() != null }
            val record = shadowOf(select).nextStartedActivityForResult
            val recorder = Robolectric.buildActivity(RecorderVideoActivity::class.java, record.intent).setup().get()
            val button = recorder.findViewById<Button>(R.id.btn_record)
            button.performClick()
            // Five seconds of looper time between start and stop give the clip its length, checked
            // later as about 5000 ms.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            button.performClick()
            // The recorder's result is handed to the picker, which then finishes with the new clip
            // for the chat.
            shadowOf(select).receiveResult(record.intent, shadowOf(recorder).resultCode, shadowOf(recorder).resultIntent)
        }
        // After recording, the grid holds three entries, and index 2 is the clip that was already
        // on the phone.
        pickVideo(chat) { _, grid ->
            assertEquals(3, grid.adapter.count)
            // 拍摄视频, the clip just taken, the phone's clip (by name)
            grid.performItemClick(null, 2, 2)
        }
        // Both rows must show their lengths as minutes and seconds, and both messages must be
        // delivered.
        idleMainUntil { chat.texts().containsAll(listOf("[视频] 00:05", "[视频] 00:03")) && sent().size == 2 }

        // The destructuring relies on the recorded clip being sent before the picked one.
        val (recorded, picked) = sent().map { it.body as EMVideoMessageBody }
        // Allows 100 ms either way around the 5 s of looper time.
        assertEquals(5000.0, recorded.duration.toDouble(), 100.0)
        assertTrue(File(recorded.localUrl).length() > 5000)
        assertEquals(3000, picked.duration)
        assertTrue(picked.localUrl.endsWith("VID_20240504_0930.mp4"))
        assertTrue(File(picked.localThumb).length() > 0)
    }

    @Test
    fun aVoiceClipHeldTwoSecondsIsSentWithItsSeconds() {
        val chat = chat()
        // Presses the talk button, keeps it down for 2 seconds, then releases it.
        chat.window.decorView.withText("按住说话").hold(2.0)
        idleMainUntil { chat.texts().contains("[语音] 2\"") && sent().size == 1 }

        val voice = sent()[0].body as EMVoiceMessageBody
        // The length is in whole seconds, and the recorded file must hold at least 2000 bytes.
        assertEquals(2, voice.length)
        assertTrue(File(voice.localUrl).length() >= 2000)
    }
}
