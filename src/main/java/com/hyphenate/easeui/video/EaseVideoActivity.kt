/*
 * Full-screen, portrait-only screen that plays one video URL through an EaseVideoPlayer. The URL
 * comes in through the intent from openActivity, and the optional companion skin is applied before
 * the player is set up. onCreate then stores the player's uuid in EaseMediaManager, clears
 * manualQuit and starts playback. Between onStart and onStop the activity is registered with
 * EventBus and closes itself on certain VideoEvents types. onPause releases all videos unless
 * manualQuit has been set.
 */
package com.hyphenate.easeui.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.hyphenate.easeui.R
import com.qcloud.qclib.video.VideoEvents
import com.qcloud.qclib.video.VideoSkin
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

/**
 * 视频播放页
 */
class EaseVideoActivity : Activity() {
    private var mVideoPlayer: EaseVideoPlayer? = null
    private var mUrl: String = ""
    private var isStart = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        //隐藏状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The orientation is locked to portrait, whatever the device rotation.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val decorView = window.decorView
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions

        setContentView(R.layout.activity_ease_video_player)
        // A missing extra becomes an empty string, which is still passed to setUp.
        mUrl = intent.getStringExtra("URL") ?: ""

        //初始化UI
        initView()

        //记录当前播放器的uuid
        EaseMediaManager.instance.uuid = mVideoPlayer!!.uuid ?: ""
        //重置手动退出标记
        manualQuit = false

        //自动开始播放
        if (isStart) {
            // This starts playback as if the user tapped the start button; isStart is never
            // changed here, so this runs on every create.
            mVideoPlayer?.ivStart?.performClick()
        }
    }

    /**
     * 根据皮肤设置初始化UI
     */
    private fun initView() {
        mVideoPlayer = findViewById(R.id.video_player)
        // skin is a shared static read only here, so it must be set before the activity is
        // created. When it is null, the player keeps its default look.
        skin?.apply {
            mVideoPlayer?.setSkin(
                this.titleColor,
                this.timeColor,
                this.seekDrawable,
                this.bottomControlBackground,
                this.enlargRecId,
                this.shrinkRecId
            )
        }

        mVideoPlayer?.setUp(mUrl, "")
    }

    /**
     * 监听用户结束聊天
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(videoEvents: VideoEvents) {
        Timber.e("VideoEvents = " + videoEvents.type)

        // Both code pairs just finish the activity; any other type is ignored.
        when (videoEvents.type) {
            366006, 366007 -> {
                //聊天结束
                finish()
            }
            367010, 367011 -> {
                //聊天结束
                finish()
            }
        }
    }

    override fun onBackPressed() {
        // super is not called, so Back only leaves full screen and does not finish the activity
        // directly.
        mVideoPlayer?.quitFullScreen()
    }

    override fun onPause() {
        super.onPause()
        if (!manualQuit) {
            EaseVideoPlayer.isClickFullscreen = false
            EaseVideoPlayer.releaseAllVideos()
        }
    }

    override fun onStart() {
        super.onStart()
        // Any exception from registering, such as a second registration, is printed and swallowed.
        try {
            //注册到事件
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            //解绑事件
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {

        /**
         * These are shared by all instances; onCreate resets manualQuit to false.
         */
        var manualQuit = false
        var skin: VideoSkin? = null

        /**
         * 开启视频页
         */
        fun openActivity(context: Context, url: String) {
            val intent = Intent(context, EaseVideoActivity::class.java)
            intent.putExtra("URL", url)
            context.startActivity(intent)
        }
    }
}
