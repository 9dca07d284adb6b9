/*
 * Keeps one MediaPlayer for every video player and turns its callbacks into EventBus events.
 * prepareToPlay replaces the player and registers this object as its listener, so each callback of
 * the new player ends in post. The video size is stored here before its event goes out, and uuid
 * records which player owns the MediaPlayer now.
 */
package com.hyphenate.easeui.video

import android.content.Context
import android.media.MediaPlayer
import android.net.Uri
import com.qcloud.qclib.video.VideoEvents
import org.greenrobot.eventbus.EventBus

/**
 * 视频播放器共用的 MediaPlayer：uuid 为当前占用它的播放器，播放状态以事件告知
 * (366004 准备好，366008 缓冲百分比，366009 定位完成，366010 视频尺寸，366007 播放结束)
 */
class EaseMediaManager private constructor() : MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener {

    /**
     * A new player replaces this one on each prepareToPlay, so don't keep a long-lived reference
     * to it.
     */
    var mMediaPlayer = MediaPlayer()
    var currentVideoWidth = 0
    var currentVideoHeight = 0
    private var lastUuid = ""

    /** 换占用者时记下上一个，revertUuid 可换回 */
    var uuid = ""
        set(value) {
            // revertUuid goes through this setter too, so two reverts swap back: after "a" then
            // "b", a revert gives uuid "a" and lastUuid "b".
            lastUuid = field
            field = value
        }

    fun revertUuid() {
        uuid = lastUuid
    }

    fun clearWidthAndHeight() {
        currentVideoWidth = 0
        currentVideoHeight = 0
    }

    /** 重新准备播放 url，准备好后发 366004 */
    fun prepareToPlay(context: Context, url: String?) {
        try {
            // A released player cannot be reused, so a new one is built and wired before
            // prepareAsync. If any step throws, the exception is printed and no ready event
            // follows.
            mMediaPlayer.release()
            mMediaPlayer = MediaPlayer()
            mMediaPlayer.setOnPreparedListener(this)
            mMediaPlayer.setOnCompletionListener(this)
            mMediaPlayer.setOnBufferingUpdateListener(this)
            mMediaPlayer.setOnSeekCompleteListener(this)
            mMediaPlayer.setOnVideoSizeChangedListener(this)
            mMediaPlayer.setDataSource(context, Uri.parse(url))
            mMediaPlayer.prepareAsync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun post(type: Int, obj: Any? = null) {
        EventBus.getDefault().post(VideoEvents().setType(type).also { it.obj = obj })
    }

    override fun onPrepared(mp: MediaPlayer) = post(366004)

    override fun onCompletion(mp: MediaPlayer) = post(366007)

    override fun onBufferingUpdate(mp: MediaPlayer, percent: Int) = post(366008, percent)

    override fun onSeekComplete(mp: MediaPlayer) = post(366009)

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        // The size is stored before posting so subscribers read the new values.
        currentVideoWidth = width
        currentVideoHeight = height
        post(366010)
    }

    companion object {
        @JvmField
        val instance = EaseMediaManager()

        fun getInstance() = instance
    }
}
