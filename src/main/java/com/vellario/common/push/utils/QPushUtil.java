/*
 * Static helpers for the push layer: reading manifest meta-data, detecting the phone brand,
 * reading system properties, and sending a broadcast aimed at one package. currentBrand and
 * getMobileBrand check the brand tests in the same fixed priority, so the first match wins. The
 * Meizu and Vivo tests always return false, so only Xiaomi, Huawei and Oppo can be detected, with
 * OTHER as the fallback.
 */
package com.vellario.common.push.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.vellario.common.push.enums.BrandType;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

public class QPushUtil {
    private static final String TAG = "QPushUtil";

    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String ROM_OPPO = "OPPO";
    private static final String ROM_VIVO = "VIVO";


    /**
     * Reads a string meta-data value from this app's manifest. Returns null if the package cannot
     * be found or the key is absent.
     */
    public static String getMetaStringValueByName(Context context, String key) {
        String result;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            //去除appId中的占位符
            result = ai.metaData.getString(key);
            // Strips a QPUSH_ prefix of 6 characters, so QPUSH_12345 becomes 12345; values without
            // the prefix are returned unchanged.
            if (result != null && result.startsWith("QPUSH_")) {
                result = result.substring(6);
            }
            QLogger.e(TAG, key + " = " + result);
            return result;
        } catch (PackageManager.NameNotFoundException e) {
            QLogger.e(TAG, "getMetaValueByName exception " + e);
            return null;
        }
    }

    public static String getMetaIntValueByName(Context context, String key) {
        String result = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Bundle.getInt yields 0 for a missing or non-int key, so an absent entry comes back
            // as "0", not null. Null results only when the package lookup fails; the float variant
            // below likewise gives "0.0".
            result = String.valueOf(ai.metaData.getInt(key));
            QLogger.e(TAG, key + " = " + result);
        } catch (PackageManager.NameNotFoundException e) {
            QLogger.e(TAG, "getMetaValueByName exception " + e.getMessage());
        }
        return result;
    }

    public static String getMetaFloatValueByName(Context context, String key) {
        String result = null;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            result = String.valueOf(ai.metaData.getFloat(key));
            QLogger.e(TAG, key + " = " + result);
        } catch (PackageManager.NameNotFoundException e) {
            QLogger.e(TAG, "getMetaValueByName exception " + e);
        }
        return result;
    }

    public static String getDeviceId(Context context) {
        return null;
    }


    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isHuaWei() {
        // SystemProperties.get returns null when the reflective call fails, and TextUtils.isEmpty
        // treats null as empty, so a failed lookup reads as not Huawei.
        if (!TextUtils.isEmpty(SystemProperties.get("ro.build.version.emui"))) {
            return true;
        }
        return false;
    }

    public static boolean isXiaoMi() {
        // The comparison is exact and case-sensitive, so a manufacturer reported as XIAOMI or
        // xiaomi does not match.
        if ("Xiaomi".equals(Build.MODEL) || "Xiaomi".equals(Build.MANUFACTURER)) {
            return true;
        }
        return false;
    }


    public static boolean isOppo(Context context) {
        // Delegates to the imported PushManager's own support check, so the answer comes from that
        // library, not from build properties.
        return PushManager.isSupportPush(context);
    }

    public static boolean isVivo(Context context) {


        return false;
    }

    public static boolean isMeizu(Context context) {

        return false;
    }

    public static boolean isOther(Context context) {
        // isOppo is not consulted here, so a device for which isOppo is true can still count as
        // OTHER, while currentBrand reports it as OPPO.
        return !isMeizu(context) && !isHuaWei() && !isXiaoMi() && !isVivo(context);
    }

    public static boolean isCurrentPhoneManufacturer(Context context, BrandType flag) {
        boolean isManufacturer = false;
        // A null flag throws NullPointerException at the switch, and a BrandType constant with no
        // case leaves the result false.
        switch (flag) {
            case MEIZU:
                isManufacturer = isMeizu(context);
                break;
            case HUAWEI:
                isManufacturer = isHuaWei();
                break;
            case XIAOMI:
                isManufacturer = isXiaoMi();
                break;
            case OPPO:
                isManufacturer = isOppo(context);
                break;
            case VIVO:
                isManufacturer = isVivo(context);
                break;
            case OTHER:
                isManufacturer = isOther(context);
                break;
        }
        QLogger.i(TAG, "current phone is " + (isManufacturer ? "" : "not ") + flag);
        return isManufacturer;
    }


    public static String currentBrand(Context context) {

        String currentBrand = "";
        // Order sets priority: a device passing both the Xiaomi and Huawei tests is reported as
        // Xiaomi. The result is the brand code as a decimal string; getMobileBrand follows the
        // same order but returns the int.
        if (isMeizu(context)) {
            currentBrand = String.valueOf(BrandType.MEIZU.code());
        } else if (isXiaoMi()) {
            currentBrand = String.valueOf(BrandType.XIAOMI.code());
        } else if (isHuaWei()) {
            currentBrand = String.valueOf(BrandType.HUAWEI.code());
        } else if (isOppo(context)) {
            currentBrand = String.valueOf(BrandType.OPPO.code());
        } else if (isVivo(context)) {
            currentBrand = String.valueOf(BrandType.VIVO.code());

        } else {
            currentBrand = String.valueOf(BrandType.OTHER.code());
        }

        QLogger.i(TAG, "current brand is " + currentBrand);

        return currentBrand;
    }

    /**
     * 获得手机品牌
     */
    public static int getMobileBrand(Context context) {

        if (isMeizu(context)) {
            return BrandType.MEIZU.code();
        } else if (isXiaoMi()) {
            return BrandType.XIAOMI.code();
        } else if (isHuaWei()) {
            return BrandType.HUAWEI.code();
        } else if (isOppo(context)) {
            return BrandType.OPPO.code();
        } else if (isVivo(context)) {
            return BrandType.VIVO.code();
        } else return BrandType.OTHER.code();
    }


    public static String getProp(String property) {
        BufferedReader reader = null;
        try {
            // Runs the getprop shell command and takes its first output line. readLine gives null
            // if the command prints nothing, and an IOException also yields null.
            final java.lang.Process p = Runtime.getRuntime().exec(new String[]{"getprop", property});
            reader = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return reader.readLine();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read prop " + property, ex);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 判断是否在主线程
     */
    public static boolean isOnMainThread(Context context) {
        // True only when called on the thread that owns the context's main looper.
        return Thread.currentThread() == context.getMainLooper().getThread();
    }

    public static void sendMessageFromBroadcast(Context context, Intent intent, String action, String packageName) {
        // Changes the caller's intent: the action and package are set only when non-empty, and
        // otherwise the intent keeps whatever it already carries.
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }

        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // If a matching receiver class is found, the broadcast is made explicit to that component;
        // otherwise it is sent implicitly, limited to the package when one was given.
        String clz = findReceiver(context, action, packageName);
        if (!TextUtils.isEmpty(clz)) {
            intent.setClassName(packageName, clz);
        }

        context.sendBroadcast(intent);
    }

    private static String findReceiver(Context context, String action, String packageName) {
        String clz = null;
        // The lookup needs both an action and a package; with either one empty this returns null
        // and no component is set.
        if (!TextUtils.isEmpty(action) &&
                !TextUtils.isEmpty(packageName)) {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(action);
            intent.setPackage(packageName);
            List<ResolveInfo> resInfoList = pm.queryBroadcastReceivers(intent, 0);
            if (resInfoList != null && resInfoList.size() > 0) {
                // When several receivers in the package handle the action, only the first entry
                // returned by queryBroadcastReceivers is targeted.
                clz = resInfoList.get(0).activityInfo.name;
            }
        }
        return clz;
    }

}
