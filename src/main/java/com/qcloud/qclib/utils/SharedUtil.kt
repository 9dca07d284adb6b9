/*
 * Wraps one private SharedPreferences file for string, int and boolean values.
 * initSharedPreferences must run first, because every read and write goes through the shared
 * getter, which throws IllegalStateException while mShared is null.
 */
package com.qcloud.qclib.utils

import android.content.Context
import android.content.SharedPreferences

/**
 * SharedPreferences 读写，应用启动时 initSharedPreferences
 */
object SharedUtil {
    private const val NAME = "qclib_shared"
    private var mShared: SharedPreferences? = null

    @JvmStatic
    fun initSharedPreferences(context: Context) {
        // Uses the application context, so the stored preferences hold no reference to the
        // caller's activity.
        mShared = context.applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
    }

    private val shared: SharedPreferences
        get() = mShared ?: throw IllegalStateException("SharedUtil 未初始化")

    /**
     * apply() saves asynchronously. Passing null removes the key, as putString with null does.
     */
    @JvmStatic
    fun writeString(key: String, value: String?) = shared.edit().putString(key, value).apply()

    @JvmStatic
    fun writeInt(key: String, value: Int) = shared.edit().putInt(key, value).apply()

    @JvmStatic
    fun writeBoolean(key: String, value: Boolean) = shared.edit().putBoolean(key, value).apply()

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defValue: String? = null): String? = shared.getString(key, defValue)

    @JvmStatic
    @JvmOverloads
    fun getInt(key: String, defValue: Int = 0): Int = shared.getInt(key, defValue)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, defValue: Boolean = false): Boolean = shared.getBoolean(key, defValue)
}
