/*
 * A video player view that drives one media player shared by every instance through
 * EaseMediaManager, which records the uuid of the instance that currently owns playback. Each
 * instance registers with EventBus while attached and reacts to numbered VideoEvents; most events
 * are ignored unless the manager's uuid matches this view's uuid. A click on start or thumb moves
 * currState from NORMAL to PREPAREING, a later event starts playback in PLAYING, and further
 * clicks switch between PLAYING and PAUSE. Two Timers held in the companion object hide the
 * controls after 2500 ms and post a progress tick every 300 ms. Companion flags and a timestamp
 * coordinate returning from fullscreen, and skins restyle the controls.
 */
package com.hyphenate.easeui.video

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.hyphenate.easeui.R
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import com.qcloud.qclib.video.VideoEvents
import com.qcloud.qclib.video.VideoSkin
import com.qcloud.qclib.video.VideoUtil

import java.util.Timer
import java.util.TimerTask
import java.util.UUID

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

class EaseVideoPlayer(private val mContext: Context, attrs: AttributeSet) : FrameLayout(mContext, attrs),
    View.OnClickListener, SeekBar.OnSeekBarChangeListener, SurfaceHolder.Callback, View.OnTouchListener {
    var ivStart: ImageView? = null
    private var pbLoading: ProgressBar? = null
    private var pbBottom: ProgressBar? = null
    private var ivBack: ImageView? = null
    private var ivThumb: ImageView? = null
    private var tvTimeCurrent: TextView? = null
    private var tvTimeTotal: TextView? = null
    private var tvTitle: TextView? = null
    private var llBottomControl: LinearLayout? = null
    private var llTitleContainer: LinearLayout? = null
    private var surfaceView: EaseSurfaceView? = null
    private var skProgress: SeekBar? = null
    private var surfaceHolder: SurfaceHolder? = null
    private var url: String? = null
    private var title: String? = null
    private var rlParent: RelativeLayout? = null
    private var mSeekbarOnTouchListener: View.OnTouchListener? = null
    /**
     * Starts at -1, which matches none of the state constants, so a start or thumb click does
     * nothing until setUp or setState assigns a real state.
     */
    var currState = -1
    /**
     * True while a finger is on the seek bar; setProgressAndTime then leaves both bars alone so
     * timer ticks do not move the thumb under the user.
     */
    private var touchingProgressBar = false
    /**
     * Compared with EaseMediaManager's uuid to decide whether this instance owns the shared
     * player; the owner writes it to the manager when starting playback.
     */
    var uuid: String? = UUID.randomUUID().toString()

    /** 皮肤selected  */
    private var skin: VideoSkin? = null

    /** 皮肤的drawable  */
    private var enlargRecId = 0
    private var shrinkRecId = 0
    /**
     * Inflates the control layout, binds the child views, and routes clicks, seek-bar changes,
     * surface callbacks and seek-bar touches to this class's own handlers.
     */
    private fun initView(context: Context) {
        View.inflate(context, R.layout.ease_video_control_view, this)
        ivStart = findViewById(R.id.start)
        pbLoading = findViewById(R.id.loading)
        pbBottom = findViewById(R.id.bottom_progressbar)
        skProgress = findViewById(R.id.progress)
        tvTimeCurrent = findViewById(R.id.current)
        tvTimeTotal = findViewById(R.id.total)
        surfaceView = findViewById(R.id.surfaceView)
        llBottomControl = findViewById(R.id.bottom_control)
        tvTitle = findViewById(R.id.title)
        ivBack = findViewById(R.id.back)
        ivThumb = findViewById(R.id.thumb)
        rlParent = findViewById(R.id.parent_view)
        llTitleContainer = findViewById(R.id.title_container)
        surfaceHolder = surfaceView?.holder
        ivStart?.setOnClickListener(this)
        ivThumb?.setOnClickListener(this)
        skProgress?.setOnSeekBarChangeListener(this)
        surfaceHolder?.addCallback(this)
        surfaceView?.setOnClickListener(this)
        llBottomControl?.setOnClickListener(this)
        rlParent?.setOnClickListener(this)
        ivBack?.setOnClickListener(this)
        skProgress?.setOnTouchListener(this)
        // speScalType lives in the companion object, so it only affects players built after
        // setThumbImageViewScalType has been called.
        speScalType?.run {
            ivThumb?.scaleType = this
        }
    }

    /**
     * 设置视频地址
     */
    fun setUp(url: String, title: String) {
        setSkin()
        // Within 5000 ms of quitFullScreen the call returns early, so url and title keep their old
        // values. For example, a quit at t and a setUp at t+3000 is ignored. The skin is still
        // applied because setSkin runs before this check.
        if (System.currentTimeMillis() - clickfullscreentime < FULL_SCREEN_NORMAL_DELAY) {
            return
        }
        this.url = url
        this.title = title
        ivBack?.visibility = View.VISIBLE
        tvTitle?.text = title
        ivThumb?.visibility = View.VISIBLE
        ivStart?.visibility = View.VISIBLE
        llBottomControl?.visibility = View.INVISIBLE
        pbBottom?.visibility = View.VISIBLE
        currState = CURRENT_STATE_NORMAL
        // If this instance already owns the media manager, currState has just been set to NORMAL,
        // so the simulated click takes the prepare branch and playback starts again.
        if (uuid == EaseMediaManager.getInstance().uuid) {
            onClick(ivStart!!)
        }
    }

    /**
     * Assigns currState before changing any view, so the helper calls below, such as
     * updateStartImage, read the new state.
     */
    fun setState(state: Int) {
        currState = state
        when (state) {
            CURRENT_STATE_NORMAL -> {
                if (uuid == EaseMediaManager.getInstance().uuid) {
                    // Only the owner stops the shared player; a non-owner reset only changes its
                    // own views.
                    EaseMediaManager.getInstance().mMediaPlayer.stop()
                }
                ivStart?.visibility = VISIBLE
                ivThumb?.visibility = VISIBLE
                llBottomControl?.visibility = INVISIBLE
                pbBottom?.visibility = VISIBLE
                updateStartImage()
                cancelDismissControlViewTimer()
                cancelProgressTimer()
            }
            CURRENT_STATE_PREPAREING -> {
                ivStart?.visibility = INVISIBLE
                ivThumb?.visibility = INVISIBLE
                pbLoading?.visibility = VISIBLE
                setProgressAndTime(0, 0, 0)
                setProgressBuffered(0)
            }
            CURRENT_STATE_PLAYING -> {
                updateStartImage()
                ivStart?.visibility = VISIBLE
                llBottomControl?.visibility = VISIBLE
                pbBottom?.visibility = INVISIBLE
                ivThumb?.visibility = INVISIBLE
                pbLoading?.visibility = INVISIBLE
            }
            CURRENT_STATE_PAUSE -> {
                updateStartImage()
                ivStart?.visibility = VISIBLE
                llBottomControl?.visibility = VISIBLE
                pbBottom?.visibility = INVISIBLE
                ivThumb?.visibility = INVISIBLE
            }
            else -> {
            }
        }
    }

    /**
     * Delivered on the main thread, and only while the view is attached, because registration
     * happens in onAttachedToWindow.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(videoEvents: VideoEvents) {
        // Type 366007 is handled before the ownership check, so every registered player resets.
        // releaseAllVideos posts it after clearing the owner uuid.
        if (videoEvents.type == 366007) {
            cancelProgressTimer()
            ivStart?.setImageResource(R.drawable.btn_video_play_selector)
            ivThumb?.visibility = VISIBLE
            ivStart?.visibility = VISIBLE
            currState = CURRENT_STATE_NORMAL
            setKeepScreenOn(false)
            sendPointEvent(367010)
        }
        // Non-owners stop here. When another player starts, it posts 366001, which resets this one
        // to NORMAL. The sender passes this check because it writes its uuid to the manager before
        // posting.
        if (EaseMediaManager.getInstance().uuid != uuid) {
            if (videoEvents.type == 366001 && currState != CURRENT_STATE_NORMAL) {
                setState(CURRENT_STATE_NORMAL)
            }
            return
        }
        if (videoEvents.type == 366004) {
            // Acts only while preparing, so a duplicate or late event cannot restart a paused or
            // playing video. It attaches the surface, starts playback and starts both timers.
            if (currState != CURRENT_STATE_PREPAREING) {
                return
            }
            EaseMediaManager.getInstance().mMediaPlayer.setDisplay(surfaceHolder)
            EaseMediaManager.getInstance().mMediaPlayer.start()
            pbLoading?.visibility = INVISIBLE
            llBottomControl?.visibility = VISIBLE
            pbBottom?.visibility = INVISIBLE
            currState = CURRENT_STATE_PLAYING
            startDismissControlViewTimer()
            startProgressTimer()
        } else if (videoEvents.type == 366008) {
            if (currState == CURRENT_STATE_NORMAL || currState == CURRENT_STATE_PREPAREING) {
                return
            }
            // The payload must parse as an Int through toString(); anything else throws
            // NumberFormatException.
            val percent = videoEvents.obj!!.toString().toInt()
            setProgressBuffered(percent)
        } else if (videoEvents.type == 366011) {
            if (currState == CURRENT_STATE_NORMAL || currState == CURRENT_STATE_PREPAREING) {
                return
            }
            // Type 366011 is the tick posted every 300 ms by startProgressTimer.
            setProgressAndTimeFromTimer()
        } else if (videoEvents.type == 366006) {
            // Type 366006 comes from quitFullScreen, with the state at quit time in obj. It is
            // handled only when the shared isClickFullscreen flag is set, and it marks the return
            // so that the next 366005 reattaches the display.
            if (isClickFullscreen) {
                isFromFullScreenBackHere = true
                isClickFullscreen = false
                val prevState = videoEvents.obj!!.toString().toInt()
                setState(prevState)
            }
        } else if (videoEvents.type == 366005) {
            // Type 366005 is posted by surfaceCreated, so reattachment waits until the surface
            // exists again.
            if (isFromFullScreenBackHere) {
                EaseMediaManager.getInstance().mMediaPlayer.setDisplay(surfaceHolder)
                stopToFullscreenOrQuitFullscreenShowDisplay()
                isFromFullScreenBackHere = false
                startDismissControlViewTimer()
            }
        } else if (videoEvents.type == 366010) {
            val videoWidth = EaseMediaManager.getInstance()
                .currentVideoWidth
            val videoHeight = EaseMediaManager.getInstance()
                .currentVideoHeight
            // Skipped while the manager still reports a zero width or height, which is the case
            // right after clearWidthAndHeight during prepare.
            if (videoWidth != 0 && videoHeight != 0) {
                surfaceHolder?.setFixedSize(videoWidth, videoHeight)
                surfaceView?.requestLayout()
            }
        } else if (videoEvents.type == 366009) {
            pbLoading?.visibility = INVISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.surfaceView, R.id.parent_view -> {
                onClickToggleClear()
                startDismissControlViewTimer()
                sendPointEvent(367006)
            }
            R.id.start, R.id.thumb -> {
                // A blank url shows a toast and leaves currState unchanged.
                if (StringUtil.isBlank(url)) {
                    QToast.show(mContext, "视频地址为空")
                    return
                }
                Timber.e("currState = $currState")
                // CURRENT_STATE_OVER and the initial -1 fall through without any effect.
                when (currState) {
                    CURRENT_STATE_NORMAL -> {
                        // The order of steps matters. Dimensions are cleared before prepare, and
                        // the uuid is stored before 366001 is posted, so the other players see
                        // that they are no longer the owner. A null uuid is stored as an empty
                        // string.
                        EaseMediaManager.getInstance().clearWidthAndHeight()
                        currState = CURRENT_STATE_PREPAREING
                        ivStart?.visibility = INVISIBLE
                        ivThumb?.visibility = INVISIBLE
                        pbLoading?.visibility = VISIBLE
                        setProgressAndTime(0, 0, 0)
                        setProgressBuffered(0)
                        EaseMediaManager.getInstance().prepareToPlay(mContext, url)
                        EaseMediaManager.getInstance().uuid = uuid ?: ""
                        Timber.i("play video")
                        val events = VideoEvents().setType(366001)
                        events.obj = uuid
                        EventBus.getDefault().post(events)
                        surfaceView?.requestLayout()
                        setKeepScreenOn(true)
                        // Start-button clicks and thumbnail clicks send different point events, so
                        // the two entry points can be told apart.
                        sendPointEvent(if (v.id == R.id.start) 367001 else 367002)
                    }
                    CURRENT_STATE_PLAYING -> {
                        currState = CURRENT_STATE_PAUSE
                        ivThumb?.visibility = INVISIBLE
                        EaseMediaManager.getInstance().mMediaPlayer.pause()
                        Timber.i("pause video")
                        updateStartImage()
                        setKeepScreenOn(false)
                        cancelDismissControlViewTimer()
                        sendPointEvent(367003)
                    }
                    CURRENT_STATE_PAUSE -> {
                        currState = CURRENT_STATE_PLAYING
                        ivThumb?.visibility = INVISIBLE
                        EaseMediaManager.getInstance().mMediaPlayer.start()
                        Timber.i("go on video")
                        updateStartImage()
                        setKeepScreenOn(true)
                        startDismissControlViewTimer()
                        sendPointEvent(367014)
                    }
                    CURRENT_STATE_OVER -> {
                    }
                }
            }
            R.id.back -> {
                quitFullScreen()
            }
        }
    }

    /**
     * Cancels any pending hide before scheduling a new one 2500 ms ahead. TimerTask runs on a
     * background thread, so the view change is posted to the UI thread, and only when this view
     * still owns playback and its context is an Activity.
     */
    private fun startDismissControlViewTimer() {
        cancelDismissControlViewTimer()
        mDismissControlViewTimer = Timer()
        mDismissControlViewTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (uuid == EaseMediaManager.getInstance().uuid && mContext is Activity) {
                    (mContext as Activity).runOnUiThread { dismissControlView() }
                }
            }
        }, 2500)
    }

    private fun dismissControlView() {
        llBottomControl?.visibility = INVISIBLE
        pbBottom?.visibility = VISIBLE
        ivStart?.visibility = INVISIBLE
    }

    /**
     * The Timer is held in the companion object and shared by all instances. A cancelled Timer
     * cannot be scheduled again, which is why startDismissControlViewTimer creates a new one.
     */
    private fun cancelDismissControlViewTimer() {
        if (mDismissControlViewTimer != null) {
            mDismissControlViewTimer!!.cancel()
        }
    }

    /**
     * Toggles between the full bottom controls and the thin bottom progress bar. While preparing,
     * the start button stays hidden and the spinner stays visible whichever way the toggle goes.
     */
    private fun onClickToggleClear() {
        when (currState) {
            CURRENT_STATE_PREPAREING -> {
                if (llBottomControl?.visibility != VISIBLE) {
                    llBottomControl?.visibility = VISIBLE
                    pbBottom?.visibility = INVISIBLE
                } else {
                    llBottomControl?.visibility = INVISIBLE
                    pbBottom?.visibility = VISIBLE
                }
                ivStart?.visibility = INVISIBLE
                pbLoading?.visibility = VISIBLE
            }
            CURRENT_STATE_PLAYING -> {
                if (llBottomControl?.visibility != VISIBLE) {
                    updateStartImage()
                    ivStart?.visibility = VISIBLE
                    llBottomControl?.visibility = VISIBLE
                    pbBottom?.visibility = INVISIBLE
                } else {
                    llBottomControl?.visibility = INVISIBLE
                    pbBottom?.visibility = VISIBLE
                    ivStart?.visibility = INVISIBLE
                }
                pbLoading?.visibility = INVISIBLE
            }
            CURRENT_STATE_PAUSE -> {
                if (llBottomControl!!.visibility != VISIBLE) {
                    updateStartImage()
                    ivStart?.visibility = VISIBLE
                    llBottomControl?.visibility = VISIBLE
                    pbBottom?.visibility = INVISIBLE
                } else {
                    llBottomControl?.visibility = INVISIBLE
                    pbBottom?.visibility = VISIBLE
                    ivStart?.visibility = INVISIBLE
                }
                pbLoading?.visibility = INVISIBLE
            }
        }
    }

    /**
     * Fires immediately and then every 300 ms with fixed delay. Each tick posts 366011 from the UI
     * thread, and onMessageEvent turns that into a progress update for the owner only.
     */
    private fun startProgressTimer() {
        cancelProgressTimer()
        mUpdateProgressTimer = Timer()
        mUpdateProgressTimer?.schedule(object : TimerTask() {
            override fun run() {
                if (mContext is Activity) {
                    (mContext as Activity).runOnUiThread {
                        EventBus.getDefault().post(VideoEvents().setType(366011))
                    }
                }
            }
        }, 0, 300)
    }

    /** 释放Timer */
    private fun cancelProgressTimer() {
        // Only the owner may cancel the shared progress Timer, so a non-owner resetting itself
        // does not stop the owner's ticks.
        if (uuid == EaseMediaManager.getInstance().uuid && mUpdateProgressTimer != null) {
            mUpdateProgressTimer!!.cancel()
        }
    }

    /** 根据播放状态切换开始按钮图标 */
    private fun updateStartImage() {
        if (currState == CURRENT_STATE_PLAYING) {
            ivStart?.setImageResource(R.drawable.btn_video_pause_selector)
        } else {
            ivStart?.setImageResource(R.drawable.btn_video_play_selector)
        }
    }

    /**
     * Negative values are ignored; the value is a percentage used as the secondary progress of
     * both bars.
     */
    private fun setProgressBuffered(secProgress: Int) {
        if (secProgress >= 0) {
            skProgress?.secondaryProgress = secProgress
            pbBottom?.secondaryProgress = secProgress
        }
    }

    private fun setProgressAndTimeFromTimer() {
        val position = EaseMediaManager.getInstance().mMediaPlayer.currentPosition
        val duration = EaseMediaManager.getInstance().mMediaPlayer.duration
        // Integer percentage. For example, position 15000 ms and duration 60000 ms give
        // 15000*100/60000 = 25.
        val progress = position * 100 / duration
        setProgressAndTime(progress, position, duration)
    }

    /**
     * The time labels still update while the user drags the bar; only the bar positions are
     * frozen.
     */
    private fun setProgressAndTime(progress: Int, currentTime: Int, totalTime: Int) {
        if (!touchingProgressBar) {
            skProgress?.progress = progress
            pbBottom?.progress = progress
        }
        tvTimeCurrent?.text = VideoUtil.stringForTime(currentTime)
        tvTimeTotal?.text = VideoUtil.stringForTime(totalTime)
    }

    /** 全局停止  */
    fun release() {
        // Uses the same 5000 ms window after quitFullScreen as setUp, so a list rebinding just
        // after fullscreen does not reset the view.
        if (System.currentTimeMillis() - clickfullscreentime < FULL_SCREEN_NORMAL_DELAY) {
            return
        }
        setState(CURRENT_STATE_NORMAL)
    }

    /**
     * Only user drags seek the player. The percentage is converted to milliseconds; for example,
     * 40 on a 90000 ms video gives 40*90000/100 = 36000.
     */
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        if (!fromUser) {
            return
        }
        val seekToPosition = progress * EaseMediaManager.getInstance().mMediaPlayer
            .duration / 100
        EaseMediaManager.getInstance().mMediaPlayer.seekTo(seekToPosition)
        pbLoading?.visibility = VISIBLE
        ivStart?.visibility = INVISIBLE
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}
    override fun onStopTrackingTouch(seekBar: SeekBar) {}
    /**
     * Unregistering first stops further events from reaching a detached view. If this view owns
     * playback, detaching also stops the shared player and its timers.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (uuid == EaseMediaManager.getInstance().uuid) {
            EaseMediaManager.getInstance().mMediaPlayer.stop()
            cancelDismissControlViewTimer()
            cancelProgressTimer()
        }
    }

    /**
     * Registration errors, such as registering twice, are caught and printed so that attaching
     * still completes.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 退出全屏，主要为了处理全屏
     */
    fun quitFullScreen() {
        // Opens the 5000 ms window that makes setUp and release no-ops. It pauses the shared
        // player, detaches its display and reverts the manager's uuid, then posts 366006 carrying
        // currState so that the list player can restore the same state.
        EaseVideoActivity.manualQuit = true
        clickfullscreentime = System.currentTimeMillis()
        EaseMediaManager.getInstance().mMediaPlayer.pause()
        EaseMediaManager.getInstance().mMediaPlayer.setDisplay(null)
        EaseMediaManager.getInstance().revertUuid()
        val events = VideoEvents().setType(366006)
        events.obj = currState
        EventBus.getDefault().post(events)
        sendPointEvent(367013)
    }

    /**
     * From PAUSE, playback starts, and a background thread then queues a pause back onto the UI
     * thread. The player runs for at least one main-loop pass on the new surface and ends paused,
     * with currState PAUSE again.
     */
    private fun stopToFullscreenOrQuitFullscreenShowDisplay() {
        if (currState == CURRENT_STATE_PAUSE) {
            EaseMediaManager.getInstance().mMediaPlayer.start()
            currState = CURRENT_STATE_PLAYING
            Thread {
                if (mContext is Activity) {
                    (mContext as Activity).runOnUiThread {
                        EaseMediaManager.getInstance().mMediaPlayer.pause()
                        currState = CURRENT_STATE_PAUSE
                    }
                }
            }.start()
            surfaceView?.requestLayout()
        } else if (currState == CURRENT_STATE_PLAYING) {
            EaseMediaManager.getInstance().mMediaPlayer.start()
        }
    }

    /**
     * Posts 366005 to every player; only one that is returning from fullscreen and owns playback
     * reacts.
     */
    override fun surfaceCreated(holder: SurfaceHolder) {
        EventBus.getDefault().post(VideoEvents().setType(366005))
        if (currState != CURRENT_STATE_NORMAL) {
            startDismissControlViewTimer()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    /**
     * Passing null restores this view's own click handling on the start and thumb views.
     */
    @kotlin.Deprecated("")
    fun setStartListener(onClickListener: View.OnClickListener?) {
        if (onClickListener != null) {
            ivStart?.setOnClickListener(onClickListener)
            ivThumb?.setOnClickListener(onClickListener)
        } else {
            ivStart?.setOnClickListener(this)
            ivThumb?.setOnClickListener(this)
        }
    }

    /**
     * 发送埋点事件
     */
    private fun sendPointEvent(eventType: Int) {
        // obj carries the title and obj1 the url, so a receiver can tell which video the point
        // event belongs to.
        val events = VideoEvents()
        events.setType(eventType)
        events.obj = title
        events.obj1 = url
        EventBus.getDefault().post(events)
    }

    /**
     * The listener is called after this class's own touch handling, for every seek-bar touch
     * event.
     */
    fun setSeekbarOnTouchListener(listener: View.OnTouchListener) {
        mSeekbarOnTouchListener = listener
    }

    /**
     * Registered on the seek bar only. Returning false lets the SeekBar still process the touch,
     * so dragging works, and this method only pauses and resumes the timers around the drag.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchingProgressBar = true
                cancelDismissControlViewTimer()
                cancelProgressTimer()
            }
            MotionEvent.ACTION_UP -> {
                touchingProgressBar = false
                startDismissControlViewTimer()
                startProgressTimer()
                sendPointEvent(367008)
            }
            MotionEvent.ACTION_CANCEL -> {
                touchingProgressBar = false
                startDismissControlViewTimer()
                startProgressTimer()
            }
        }
        mSeekbarOnTouchListener?.onTouch(v, event)
        return false
    }

    /**
     * Stores a per-instance skin without applying it; the skin takes effect at the next setUp.
     */
    fun setSkin(
        @ColorRes titleColor: Int,
        @ColorRes timeColor: Int,
        @DrawableRes seekDrawable: Int,
        @ColorRes bottomControlBackground: Int,
        @DrawableRes enlargRecId: Int,
        @DrawableRes shrinkRecId: Int
    ) {
        skin = VideoSkin(
            titleColor, timeColor, seekDrawable,
            bottomControlBackground, enlargRecId, shrinkRecId
        )
    }

    /**
     * The instance skin takes priority over globleSkin; with neither set, nothing changes.
     */
    fun setSkin() {
        if (skin != null) {
            setSkin(skin!!)
        } else if (globleSkin != null) {
            setSkin(globleSkin!!)
        }
    }

    /**
     * Resource ids of 0 are skipped, so a caller can restyle only part of the controls. The old
     * bounds are copied to the new seek drawable so that it draws in the same area before the next
     * layout. The drawable is fetched a second time so the two bars do not share one Drawable
     * object.
     */
    private fun setSkin(skin: VideoSkin) {
        val resources = mContext.resources
        if (skin.titleColor != 0) {
            val color =
                resources.getColorStateList(skin.titleColor)
            tvTitle?.setTextColor(color)
        }
        if (skin.timeColor != 0) {
            val colors =
                resources.getColorStateList(skin.timeColor)
            tvTimeCurrent?.setTextColor(colors)
            tvTimeTotal?.setTextColor(colors)
        }
        if (skin.seekDrawable != 0) {
            val drawable = resources.getDrawable(skin.seekDrawable)
            val bounds = skProgress?.progressDrawable?.bounds
            skProgress?.progressDrawable = drawable
            if (bounds != null) {
                skProgress?.progressDrawable?.bounds = bounds
            }
            pbBottom?.progressDrawable = resources.getDrawable(skin.seekDrawable)
        }
        if (skin.bottomControlBackground != 0) {
            llBottomControl?.setBackgroundColor(
                ContextCompat.getColor(
                    mContext,
                    skin.bottomControlBackground
                )
            )
        }
        enlargRecId = skin.enlargRecId
        shrinkRecId = skin.shrinkRecId
    }

    /**
     * The numeric values do not follow playback order; code compares them only for equality.
     */
    companion object {
        /** 普通  */
        const val CURRENT_STATE_NORMAL = 4

        /** 准备中  */
        const val CURRENT_STATE_PREPAREING = 0

        /** 准备完毕-->播放中  */
        const val CURRENT_STATE_PLAYING = 2

        /** 暂停  */
        const val CURRENT_STATE_PAUSE = 1

        /** 自动播放结束  */
        const val CURRENT_STATE_OVER = 3

        /** 触摸管理Timer  */
        private var mDismissControlViewTimer: Timer? = null

        /** 进度条计时器  */
        private var mUpdateProgressTimer: Timer? = null

        /** 退出全屏后忽略 setUp/release 的时间间隔（毫秒）  */
        private var FULL_SCREEN_NORMAL_DELAY = 5 * 1000
        /**
         * Time in milliseconds of the last quitFullScreen, read by setUp and release.
         */
        private var clickfullscreentime: Long = 0

        /** 是否点击了全屏  */
        var isClickFullscreen = false
        /**
         * Set when 366006 is handled and cleared once 366005 has reattached the display.
         */
        private var isFromFullScreenBackHere = false

        /**
         * Fallback skin used by setSkin() for any instance without its own skin.
         */
        var globleSkin: VideoSkin? = null
        private var speScalType: ImageView.ScaleType? = null
        /**
         * Does nothing while isClickFullscreen is set. Otherwise it stops playback and clears the
         * owner uuid, so no player passes the ownership checks, then posts 366007, which every
         * player handles.
         */
        fun releaseAllVideos() {
            if (!isClickFullscreen) {
                mUpdateProgressTimer?.cancel()
                EaseMediaManager.getInstance().mMediaPlayer.stop()
                EaseMediaManager.getInstance().uuid = ""
                EaseMediaManager.getInstance().uuid = ""
                EventBus.getDefault()
                    .post(VideoEvents().setType(366007))
            }
        }

        fun setThumbImageViewScalType(thumbScaleType: ImageView.ScaleType) {
            speScalType = thumbScaleType
        }

        /**
         * Replaces the shared fallback skin; players apply it the next time setUp runs.
         */
        fun setGlobleSkin(
            @ColorRes titleColor: Int,
            @ColorRes timeColor: Int,
            @DrawableRes seekDrawable: Int,
            @ColorRes bottomControlBackground: Int,
            @DrawableRes enlargRecId: Int,
            @DrawableRes shrinkRecId: Int
        ) {
            globleSkin = VideoSkin(
                titleColor, timeColor, seekDrawable,
                bottomControlBackground, enlargRecId, shrinkRecId
            )
        }
    }

    /**
     * Declared after every property, so all property initializers have run before initView binds
     * the views.
     */
    init {
        initView(mContext)
    }
}
