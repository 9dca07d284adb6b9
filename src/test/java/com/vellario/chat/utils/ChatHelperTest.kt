/*
 * Tests the app-wide chat helper's reactions to chat client events. Disconnect codes 206 and 207
 * sign the user out, while 217 does not. Messages that arrive while no chat with the sender is
 * showing raise notifications, and their tap target depends on the call flags. setUp signs in,
 * routes the role-choice path to RoleChoiceAfterKick and stores a user type, so a sign-out shows
 * up as a cleared token, a reset user_type, a stopped LocationService and the role choice
 * starting. The call flags live on the shared ChatHelper instance and are reset at the end of the
 * test that sets them.
 */
package com.vellario.chat.utils

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.EaseUI
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.chat.ui.activity.widget.ChatActivity
import com.vellario.chat.ui.activity.widget.VideoCallActivity
import com.vellario.chat.ui.activity.widget.VoiceCallActivity
import com.vellario.common.service.LocationService
import com.vellario.common.utils.MessageUtil
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
import com.vellario.testing.receiveText
import com.vellario.testing.routeTo
import com.vellario.testing.signInToChat
import com.vellario.testing.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 选择身份页（测试里代替 /app/SelectUserTypeActivity） */
class RoleChoiceAfterKick : AppCompatActivity()

@RunWith(RobolectricTestRunner::class)
class ChatHelperTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read returns the notifications posted so far.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @Before
    fun setUp() {
        signInToChat(2)
        routeTo("/app/SelectUserTypeActivity", RoleChoiceAfterKick::class.java)
        // A known user type, so the reset to -1 on sign-out is visible.
        SharedUtil.writeInt("user_type", 2)
    }

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun signedInOnAnotherDeviceStopsLocationClearsTheLoginAndOpensTheRoleChoice() {
        // An open chat screen, so the test can check that sign-out also finishes it.
        val screen = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("userId", "tms_u4")).setup().get()
        EMClient.getInstance().disconnect(206)
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }

        assertEquals(RoleChoiceAfterKick::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Sign-out must stop the location service, recorded as the next stopped service.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertNull(TokenUtil.getToken())
        assertEquals(-1, SharedUtil.getInt("user_type", 0))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onlyAConflictOrARemovedAccountSignsOutOfTheApp() {
        // Code 217 must leave the token in place and start nothing, checked after a full idle.
        EMClient.getInstance().disconnect(217)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(TokenUtil.getToken() != null)
        assertNull(shadowOf(app).peekNextStartedActivity())

        // Code 207 must lead to the same cleared token and role choice as 206.
        EMClient.getInstance().disconnect(207)
        idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
        assertNull(TokenUtil.getToken())
        assertEquals(RoleChoiceAfterKick::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun aMessageInTheBackgroundIsNotifiedAndItsTapOpensTheChatWithTheSender() {
        // Read before the message arrives, so the check is relative to whatever sign-in left.
        val unread = MessageUtil.getUnRead()
        receiveText("tms_u4", "明天早上8点装货")
        idleMainUntil { notifications.isNotEmpty() }

        assertEquals(unread + 1, MessageUtil.getUnRead())
        // Sending the notification's PendingIntent records the chat start. Building ChatActivity
        // from that intent must show the sender's name and text.
        notifications[0].contentIntent.send()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, tap.component?.className)
        val chat = Robolectric.buildActivity(ChatActivity::class.java, tap).setup().get()
        idleMainUntil { chat.texts().containsAll(listOf("孙调度", "明天早上8点装货")) }
    }

    @Test
    fun noNotificationWhileAChatIsInViewAndDuringACallTheTapReopensTheCall() {
        // While a resumed chat with the sender is showing, its message raises no notification.
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra("userId", "tms_u4")).setup()
        receiveText("tms_u4", "到了吗")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.isEmpty())
        // Pausing and stopping the chat makes later messages notify.
        chat.pause().stop()

        ChatHelper.getInstance().isVoiceCalling = true
        receiveText("tms_u4", "在通话吗")
        idleMainUntil { notifications.isNotEmpty() }
        // With a voice call flagged, the content intent targets VoiceCallActivity instead of the
        // chat.
        assertEquals(VoiceCallActivity::class.java.name, shadowOf(notifications[0].contentIntent).savedIntent.component?.className)

        ChatHelper.getInstance().isVoiceCalling = false
        ChatHelper.getInstance().isVideoCalling = true
        // The notifier is reset before the third message, after which a notification with the
        // video-call target is expected again.
        EaseUI.getInstance().notifier.reset()
        receiveText("tms_u4", "视频呢")
        idleMainUntil { notifications.isNotEmpty() }
        assertEquals(VideoCallActivity::class.java.name, shadowOf(notifications[0].contentIntent).savedIntent.component?.className)
        // Cleared so the flag on the shared helper does not carry into other tests.
        ChatHelper.getInstance().isVideoCalling = false
    }
}
