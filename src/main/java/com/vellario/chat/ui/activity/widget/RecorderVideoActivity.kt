/*
 * Records camera video with audio into a new MediaStore video entry, with one button that starts
 * recording on the first press and stops it on the next. startRecording creates the entry, opens
 * it for writing and keeps uri, output and recorder. stopRecording finalizes the clip, writes its
 * duration and returns the uri as the result. A non-null recorder marks a recording in progress,
 * and onDestroy uses that to delete an unfinished entry.
 */
package com.vellario.chat.ui.activity.widget

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.view.SurfaceView
import android.widget.Button
import android.widget.Chronometer
import androidx.appcompat.app.AppCompatActivity
import com.vellario.chat.R

/**
 * 录制视频：按下录制开始，再按停止；片段录进相册，其 uri 以 "uri" 交回选择视频页
 */
class RecorderVideoActivity : AppCompatActivity() {
    private var recorder: MediaRecorder? = null
    private var uri: Uri? = null
    private var output: ParcelFileDescriptor? = null
    /**
     * Elapsed-realtime at start; the chronometer base and the stored duration are both measured
     * from it.
     */
    private var startTime = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recorder_video)
        findViewById<Button>(R.id.btn_record).setOnClickListener {
            if (recorder == null) startRecording() else stopRecording()
        }
    }

    private fun startRecording() {
        val values = ContentValues()
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "${System.currentTimeMillis()}.mp4")
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        // If the entry cannot be created or opened, recording does not start and recorder stays
        // null, so the next press tries again.
        val clip = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return
        val fd = contentResolver.openFileDescriptor(clip, "w") ?: return
        uri = clip
        output = fd
        // MediaRecorder requires this order: sources, then output format, then encoders and output
        // file, then prepare, then start.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            setVideoSource(MediaRecorder.VideoSource.CAMERA)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setOutputFile(fd.fileDescriptor)
            setPreviewDisplay(findViewById<SurfaceView>(R.id.surface_view).holder.surface)
            prepare()
            start()
        }
        startTime = SystemClock.elapsedRealtime()
        findViewById<Chronometer>(R.id.chronometer).apply { base = startTime; start() }
        findViewById<Button>(R.id.btn_record).setText(R.string.btn_stop_record)
    }

    private fun stopRecording() {
        try {
            recorder?.stop()
        } catch (e: RuntimeException) {
            // Nothing was recorded: onDestroy releases the recorder and discards the clip.
            finish()
            return
        }
        recorder?.release()
        // Clearing recorder before finish tells onDestroy that the clip is complete and must be
        // kept.
        recorder = null
        output?.close()
        val values = ContentValues()
        // DURATION is in milliseconds: stopping 12,500 ms after the start stores 12500.
        values.put(MediaStore.Video.Media.DURATION, SystemClock.elapsedRealtime() - startTime)
        contentResolver.update(uri!!, values, null, null)
        setResult(Activity.RESULT_OK, Intent().putExtra("uri", uri))
        finish()
    }

    override fun onDestroy() {
        // 录制中离开：丢弃这一段
        val recording = recorder != null
        recorder?.release()
        recorder = null
        output?.close()
        // Only an unfinished recording is deleted; a stopped clip has already been returned
        // through the result.
        if (recording) uri?.let { contentResolver.delete(it, null, null) }
        super.onDestroy()
    }
}
