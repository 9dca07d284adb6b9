/*
 * Reads an Android system property by reflectively calling
 * android.os.SystemProperties.get(String). It returns null whenever the reflective call reports
 * failure.
 */
package com.vellario.common.push.utils;

import com.vellario.common.push.utils.reflect.ReflectClass;
import com.vellario.common.push.utils.reflect.Result;

/**
 * 通过反射读取 android.os.SystemProperties 中的系统属性
 */
public class SystemProperties {

    private static final String CLASS_NAME = "android.os.SystemProperties";
    private static final String METHOD_GET = "get";


    public static String get(String key) {
        Result result = ReflectClass.forName(CLASS_NAME).method(METHOD_GET, String.class).invoke(key);
        return result.ok ? (String) result.value : null;
    }


}
