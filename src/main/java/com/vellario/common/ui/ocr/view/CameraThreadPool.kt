package com.vellario.common.ui.ocr.view

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors

/**
 * OCR 相机的后台线程：保存照片等耗时操作，以及预览时定时自动对焦的计时器
 */
object CameraThreadPool {

    private val executor = Executors.newCachedThreadPool()
    private var autoFocusTimer: Timer? = null

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    /** 每隔 period 毫秒对焦一次，替换之前的计时器 */
    @Synchronized
    fun createAutoFocusTimer(period: Long, focus: Runnable) {
        cancelAutoFocusTimer()
        autoFocusTimer = Timer("auto-focus", true).apply {
            schedule(object : TimerTask() {
                override fun run() = focus.run()
            }, period, period)
        }
    }

    @Synchronized
    fun cancelAutoFocusTimer() {
        autoFocusTimer?.cancel()
        autoFocusTimer = null
    }
}
