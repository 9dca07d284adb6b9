package com.vellario.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.qcloud.qclib.network.FrameRequest
import com.qcloud.qclib.utils.ButtonUtil
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.common.push.utils.ExecutorProxy
import com.vellario.stubserver.StubServer
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Stands in for the screens of groups whose route tables are not in the build yet. */
class OtherScreen : AppCompatActivity()

/**
 * Starts the backend stand-in on its seed and the app with its route tables, every permission of
 * the manifest granted.
 */
fun startApp() {
    // A push command an earlier test left on the push executor or the network ends first: sent after
    // this test's server starts, with no token saved yet, it would be answered -400 and log this test out.
    val drained = CountDownLatch(1)
    ExecutorProxy.execute { drained.countDown() }
    drained.await(10, TimeUnit.SECONDS)
    val client = ReflectionHelpers.getField<OkHttpClient>(FrameRequest.getInstance(), "client")
    Thread.sleep(50)
    idleMainUntil { client.dispatcher().runningCallsCount() == 0 }
    StubServer.start()
    StubServer.reset()
    // ARouter keeps its state in statics for the whole test JVM: start it again on this app
    ARouter.getInstance().destroy()
    val app = RuntimeEnvironment.getApplication()
    app.onCreate()
    val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
    shadowOf(app).grantPermissions(*(info.requestedPermissions ?: arrayOf()))
    // FileProvider keeps the storage roots it first saw in a static; each test has its own folders
    (ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache")).clear()
    // ButtonUtil keeps the last click's time in a static; each test's clock starts afresh, as a new process's
    ReflectionHelpers.setStaticField(ButtonUtil::class.java, "lastClickTime", 0L)
}

/** Logs in as the seeded user of this user_type, as LoginVMImpl saves it. */
fun loginAs(userType: Int) {
    val user = StubServer.store().find("users", "userType", userType.toString())
    TokenUtil.saveToken(StubServer.store().issueToken(user))
    SharedUtil.writeInt("user_type", userType)
}

/** Routes a path (e.g. /app/...) that is not in the build to OtherScreen. */
fun routeToOtherScreen(vararg paths: String) {
    // one group a call: ARouter files a group's routes under the group of one of them
    for (path in paths) {
        ARouter.getInstance().addRouteGroup { atlas ->
            atlas[path] = RouteMeta.build(RouteType.ACTIVITY, OtherScreen::class.java, path.lowercase(), path.split("/")[1], null, -1, Int.MIN_VALUE)
        }
    }
}

/** The next screen the app starts (ARouter starts it after its interceptors run on a worker thread). */
fun nextScreen(): Intent {
    val app = RuntimeEnvironment.getApplication()
    idleMainUntil { shadowOf(app).peekNextStartedActivity() != null }
    return shadowOf(app).nextStartedActivity
}

/** Navigates to a route as the app does and shows the screen it opens. */
fun <T : Activity> open(path: String, extras: Postcard.() -> Unit = {}): T {
    ARouter.getInstance().build(path).apply(extras).navigation()
    return show(nextScreen())
}

/** Shows the screen an intent of the app names. */
fun <T : Activity> show(intent: Intent): T {
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
}

/** The texts the user sees on a screen. */
fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Activity.texts(): List<String> = texts(window.decorView)
