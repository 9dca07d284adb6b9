/*
 * Keeps a process-wide list of open activities behind one lazily created instance. Screens can be
 * finished one at a time, by class, or all at once.
 */
package com.vellario.common.compatible

import android.app.Activity
import android.content.Context

/**
 * 打开的 Activity 栈
 */
class AppManager private constructor() {

    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    /** 结束并移出栈 */
    fun killActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    /** 结束某类的所有 Activity */
    fun killActivity(cls: Class<*>) {
        // filter builds a new list, so killActivity can remove from activities while this loop
        // runs.
        activities.filter { it.javaClass == cls }.forEach { killActivity(it) }
    }

    fun killAllActivity() {
        activities.toList().forEach { killActivity(it) }
    }

    /** 退出应用：结束所有 Activity */
    fun appExit(context: Context) {
        killAllActivity()
    }

    companion object {
        private val manager by lazy { AppManager() }

        @JvmStatic
        fun getInstance(): AppManager = manager
    }
}
