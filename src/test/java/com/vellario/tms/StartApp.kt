package com.vellario.tms

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.stubserver.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (see README): starts the backend stand-in, boots the app and the launcher that
 * the manifest names, follows every screen the app opens, prints each one (activity and visible
 * texts) and writes a PNG of it under target/screens/.
 * Logged in: -Dstart.userType=N saves a token the server issued to the seeded user of that role.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }

    @Test
    fun start() {
        StubServer.start()
        StubServer.reset()
        ARouter.getInstance().destroy()
        app.onCreate()
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*(info.requestedPermissions ?: arrayOf()))
        System.getProperty("start.userType")?.takeIf { it.isNotBlank() }?.let { type ->
            val user = StubServer.store().find("users", "userType", type) ?: error("no seeded user of type $type")
            TokenUtil.saveToken(StubServer.store().issueToken(user))
            SharedUtil.writeInt("user_type", type.toInt())
            println("== logged in as ${user.get("name").asString} (user_type $type)")
        }

        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher")
        for (index in 1..20) {
            val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
                .setup().get()
            val next = settle()
            show(index, activity)
            intent = next ?: break
        }
        StubServer.stop()
    }

    /** Runs the main looper until the app opens another screen, or a few quiet seconds pass. */
    private fun settle(): android.content.Intent? {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    private fun show(index: Int, activity: Activity) {
        val name = activity.javaClass.simpleName
        println("== screen $index: ${activity.javaClass.name}${if (activity.isFinishing) " (finished)" else ""}")
        texts(activity.window.decorView).forEach { println("   $it") }
        ShadowToast.getTextOfLatestToast()?.let { println("   toast: $it") }
        val decor = activity.window.decorView
        if (decor.width > 0 && decor.height > 0) {
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            File(screens, "%02d-%s.png".format(index, name)).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
