/*
 * Test screen for background-work and location setup. It builds an intent for the device's
 * auto-start settings or this app's details page, and checks whether the app is exempt from
 * battery optimization. It requests coarse, fine and background location permissions, and
 * onRequestPermissionsResult only logs the outcome. A private routine parses sample shipping-note
 * JSON with Gson, sorts it by interval, converts it to ShippingNoteInfoSub and keeps only entries
 * with a positive interval. onCreate wires the two permission buttons.
 */
package com.vellario.tms

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.vellario.common.beans.ShippingNoteInfoSub
import com.vellario.common.utils.asSub
import com.vellario.common.utils.timeCalculate
import com.vellario.common.utils.toStr
import timber.log.Timber
import java.util.Locale

class TestAty : AppCompatActivity() {

    private fun t1() {
        val payloads = arrayListOf(
            "{\"vehicleNumber\":\"皖DC1234\",\"driverName\":\"张三\",\"shippingNoteNumber\":\"YDA2021112949616\",\"serialNumber\":\"0001\",\"interval\":600794,\"startLocationText\":\"示例省示例市示例区示例路1号\",\"endLocationText\":\"测试省测试市测试区测试路2号\"}",
            "{\"vehicleNumber\":\"皖DC1234\",\"driverName\":\"张三\",\"shippingNoteNumber\":\"YDA2021112949616\",\"serialNumber\":\"0002\",\"interval\":700794,\"startLocationText\":\"示例省示例市示例区示例路1号\",\"endLocationText\":\"测试省测试市测试区测试路2号\"}",
            "{\"vehicleNumber\":\"皖DC1234\",\"driverName\":\"张三\",\"shippingNoteNumber\":\"YDA2021112949616\",\"serialNumber\":\"0003\",\"interval\":650794,\"startLocationText\":\"示例省示例市示例区示例路1号\",\"endLocationText\":\"测试省测试市测试区测试路2号\"}"
        )
        // A new Gson instance parses each string, and JSON keys with no matching field in
        // ShippingNoteInfo are ignored.
        val items: MutableList<ShippingNoteInfo> = payloads.map { jsonStr ->
            Gson().fromJson(jsonStr, ShippingNoteInfo::class.java)
        }.toMutableList()

        // The sort is in place on items and runs inside the timeCalculate block labelled by the
        // first argument. With the samples, intervals 600794, 700794, 650794 become 600794,
        // 650794, 700794, so the serial order becomes 0001, 0003, 0002.
        items.timeCalculate("时间排序") {
            items.sortWith(Comparator<ShippingNoteInfo?> { o1, o2 ->
                val now = o1?.interval ?: 0L
                val after = o2?.interval ?: 0L
                if (now > after) {
                    +1
                } else if (now < after) {
                    -1
                } else {
                    0
                }
            })
        }

        // items2 gets whatever the timeCalculate block yields, here the mapped list. Because map
        // keeps element order and runs after the sort, items2 follows the sorted order.
        val items2 : List<ShippingNoteInfoSub> =
            items.timeCalculate("计算发送时间") {
                with(items) {
                    map { e -> e.asSub() }
                }
            }

        val items3: MutableList<ShippingNoteInfoSub> = mutableListOf()
        for (item in items2) {
            // An entry with interval 0 or below is logged twice, a warning and then its string
            // form, and left out of items3. Kept entries stay in their sorted order.
            val validInterval = item.interval > 0
            if (!validInterval) {
                Timber.w("addToQueue, invalid interval ${item.interval}, info:")
                Timber.w(item.toStr())
            }
            if (validInterval) {
                items3.add(item)
            }
        }

        items3.forEach {
            println(it.toStr())
        }

    }

    /**
     * The package name is a literal, and the context serves only to reach PowerManager.
     */
    fun isIgnoringBatteryOptimizations(context: Context): Boolean {
        val powerManager: PowerManager = context.getSystemService(POWER_SERVICE) as PowerManager
        val isIgnoring = powerManager.isIgnoringBatteryOptimizations("com.vellario.tms")
        return isIgnoring
    }

    /**
     * 获取厂商自启动界面
     */
    fun getAutostartSettingIntent(context: Context): Intent {
        // componentName stays null unless the manufacturer matches one of the listed values.
        // Lowercasing with Locale.ROOT keeps the match independent of the device locale, so a
        // manufacturer string in any case maps the same way.
        var componentName: ComponentName? = null
        val brand: String = Build.MANUFACTURER
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val brand2: String = brand.lowercase(Locale.ROOT)
        when (brand2) {
            "samsung" -> componentName = ComponentName(
                "com.samsung.android.sm",
                "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity"
            )
            "huawei" -> componentName = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"
            )
            "xiaomi" -> componentName = ComponentName(
                "com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"
            )
            "vivo" -> componentName = ComponentName(
                "com.iqoo.secure",
                "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"
            )
            "oppo" -> componentName = ComponentName(
                "com.coloros.oppoguardelf",
                "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"
            )
            "yulong", "360" -> componentName = ComponentName(
                "com.yulong.android.coolsafe",
                "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity"
            )
            "meizu" -> componentName = ComponentName(
                "com.meizu.safe",
                "com.meizu.safe.permission.SmartBGActivity"
            )
            "oneplus" -> componentName = ComponentName(
                "com.oneplus.security",
                "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"
            )
            "letv" -> {
                intent.action = "com.letv.android.permissionautoboot"
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
            }
            else -> {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", context.packageName, null)
            }
        }

        // The component is assigned after the when. In the fallback branches it stays null, so the
        // intent resolves by the details-settings action and package URI. The explicit-component
        // branches set no action or data.
        intent.component = componentName

        return intent
    }

    /**
     * Opens this app's system details page, where the user can change its permissions; NEW_TASK is
     * added before launch.
     */
    private fun t2() {
        val intent: Intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(
                Uri.fromParts(
                    "package", getPackageName(), null
                )
            )
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun checkSinglePermission(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns at once if background location is already granted. Otherwise a yes/no dialog
     * appears, and "yes" requests the permission with the caller's request code, which then
     * reaches onRequestPermissionsResult.
     */
    private fun checkBackgroundLocationPermissionAPI30(context: Context, backgroundLocationRequestCode: Int) {
        if (checkSinglePermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return
        }
        AlertDialog.Builder(context)
            .setTitle("background_location_permission_title")
            .setMessage("background_location_permission_message")
            .setPositiveButton("yes", DialogInterface.OnClickListener { di, i ->
                requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), backgroundLocationRequestCode)
            })
            .setNegativeButton("no", DialogInterface.OnClickListener { dialogInterface, i ->
                dialogInterface.dismiss()
            })
            .create()
            .show()
    }

    /**
     * Calls the superclass first, then only logs the request code, permissions and results; no
     * permission state is acted on here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        Timber.d("requestCode $requestCode, permissions $permissions, grantResults $grantResults")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.aty_test)

        findViewById<View>(R.id.button)?.setOnClickListener {
            // 1122 is the request code handed through to the background-location request.
            checkBackgroundLocationPermissionAPI30(this, 1122)
        }

        findViewById<View>(R.id.button1)?.setOnClickListener {
            // If either coarse or fine location is missing, both are requested together with code
            // 2233. Below API 23 nothing is requested, because permissions there are granted at
            // install.
            val needRequestCoarsePermission =
                !checkSinglePermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            val needRequestFinePermission =
                !checkSinglePermission(this, Manifest.permission.ACCESS_FINE_LOCATION)

            // Android 6.0以上的权限要动态申请
            if (needRequestCoarsePermission || needRequestFinePermission) {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(arrayOf(
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ),2233)
                }
            }
        }

    }

}
