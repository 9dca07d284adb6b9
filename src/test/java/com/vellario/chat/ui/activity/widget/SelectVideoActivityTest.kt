package com.vellario.chat.ui.activity.widget

import android.Manifest
import android.app.Activity
import android.widget.Button
import android.widget.GridView
import com.vellario.chat.R
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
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

@RunWith(RobolectricTestRunner::class)
class SelectVideoActivityTest {

    @Before
    fun setUp() {
        signInToChat(4)
    }

    @After
    fun tearDown() = StubServer.stop()

    @Test
    fun theRecordTileOpensTheRecorderAndTheClipItAddsToTheGalleryGoesBackToTheChat() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val select = Robolectric.buildActivity(SelectVideoActivity::class.java).setup().get()
        val grid = select.findViewById<GridView>(R.id.gridView)
        grid.performItemClick(null, 0, 0)
        idleMainUntil { shadowOf(select).peekNextStartedActivityForResult() != null }
        val record = shadowOf(select).nextStartedActivityForResult
        assertEquals(RecorderVideoActivity::class.java.name, record.intent.component?.className)

        val recorder = Robolectric.buildActivity(RecorderVideoActivity::class.java, record.intent).setup().get()
        val button = recorder.findViewById<Button>(R.id.btn_record)
        button.performClick()
        assertEquals("停止", button.text)
        button.performClick()

        assertTrue(recorder.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).resultCode)

        // 选择视频页从相册读出录好的片段，交回聊天页
        shadowOf(select).receiveResult(record.intent, Activity.RESULT_OK, shadowOf(recorder).resultIntent)
        assertTrue(select.isFinishing)
        assertTrue(shadowOf(select).resultIntent.getStringExtra("path")!!.endsWith(".mp4"))
    }
}
