/*
 * Static wrappers over SharedPreferences. Every call reopens the named private preferences file
 * and reads or writes one key. Writes are applied asynchronously, except remove, which commits
 * synchronously and reports success.
 */
package com.vellario.common.push.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * @Description: SharedPreferences 工具类
 */
public class QPreferenceUtil {

    /*
     * 根据 name 获取 SharePreference
     */
    private static SharedPreferences getSharePreferenceByName(Context context, String name) {

        // Context.getSharedPreferences returns the same instance for a given name within a
        // process, so reopening it on each call does not reload the file.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    /*
     * 针对string存储字段使用
     */
    public static void putStringByKey(Context context, String name, String key, String value) {
        // apply() returns before the disk write finishes, but reads in this process see the new
        // value at once.
        getSharePreferenceByName(context, name).edit().putString(key, value).apply();
    }


    /*
     * 针对存储字段的获取
     */
    public static String getStringByKey(Context context, String name, String key) {
        // Missing keys read as an empty string, so an absent key and a stored empty string look
        // the same; hasKey tells them apart.
        return getSharePreferenceByName(context, name).getString(key, "");
    }


    /*
     * 获取string set
     */
    public static Set<String> getStringSetByKey(Context context, String name, String key) {

        // Returns null, not an empty set, when the key is missing; callers should not modify the
        // returned set in place.
        return getSharePreferenceByName(context, name).getStringSet(key, null);
    }


    /*
     * 设置string  set 操作
     */
    public static void putStringSetByKey(Context context, String name, String key, Set<String> set) {
        getSharePreferenceByName(context, name).edit().putStringSet(key, set).apply();
    }


    /*
     * 针对Int操作的存储
     */
    public static void putIntByKey(Context context, String name, String key, int value) {
        getSharePreferenceByName(context, name).edit().putInt(key, value).apply();
    }

    /*
     * 获取int值
     */
    public static int getIntByKey(Context context, String name, String key) {
        // Missing keys read as 0, just as getBooleanByKey reads them as false.
        return getSharePreferenceByName(context, name).getInt(key, 0);
    }


    /*
     * 针对boolean
     */
    public static void putBooleanByKey(Context context, String name, String key, boolean value) {
        getSharePreferenceByName(context, name).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanByKey(Context context, String name, String key) {

        return getSharePreferenceByName(context, name).getBoolean(key, false);
    }


    /*
     * 根据key删除一个数值
     */
    public static boolean remove(Context context, String name, String key) {
        // commit() writes synchronously on the calling thread and returns false if the write
        // failed.
        return getSharePreferenceByName(context, name).edit().remove(key).commit();
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean hasKey(Context context, String name, String key) {
        return getSharePreferenceByName(context, name).contains(key);
    }

}
