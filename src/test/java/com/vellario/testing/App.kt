package com.vellario.testing

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

val app: Application get() = RuntimeEnvironment.getApplication()

/** The seeded user of the role, logged in and saved as the login screen saves it. */
fun savedLogin(userType: Int): JsonObject {
    val user = StubServer.store().find("users", "userType", userType.toString())
    TokenUtil.saveToken(StubServer.store().issueToken(user))
    SharedUtil.writeInt("user_type", userType)
    SharedUtil.writeString("user_target_id", user.get("targetId").asString)
    return user
}

/** The view of the screen (or of the dialog on top) whose id name is given. */
fun Activity.view(name: String): View {
    val id = resources.getIdentifier(name, "id", packageName)
    val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    return dialog?.findViewById(id) ?: findViewById(id) ?: error("no view $name")
}

fun Activity.tap(name: String) {
    view(name).performClick()
    idleMainUntil { true }
}

/**
 * Taps the button that asks for an SMS code and waits until the screen says it was sent: the
 * app has the server's answer then (a later 已发送 toast would stand in for the test's next one).
 */
fun Activity.getSmsCode(button: String) {
    org.robolectric.shadows.ShadowToast.reset()
    tap(button)
    idleMainUntil { org.robolectric.shadows.ShadowToast.getTextOfLatestToast()?.startsWith("短信验证码已发送") == true }
}

fun Activity.type(name: String, text: String) {
    (view(name) as EditText).setText(text)
}

/** The permissions of the manifest granted, as a user does when the app asks (StartApp does the same). */
fun grantManifestPermissions() {
    val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
    shadowOf(app).grantPermissions(*(info.requestedPermissions ?: arrayOf()))
}

/** The system answers the screen's pending permission request: granted ones granted, the rest refused. */
fun Activity.answerPermissionRequest() {
    val request = shadowOf(this).lastRequestedPermission ?: return
    onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            request.requestedPermissions.map { checkSelfPermission(it) }.toIntArray())
    idleMainUntil { true }
}

/** The visible texts under a view, in layout order. */
fun View.texts(): List<String> = when {
    !isShown -> emptyList()
    this is android.widget.TextView -> listOfNotNull(text?.toString()?.takeIf { it.isNotBlank() })
    this is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

private val shownScreens = ArrayList<ActivityController<*>>()

/** Shows a screen; closeScreens() closes each one shown so, so that timers they run (SMS countdowns) stop. */
fun <T : Activity> screen(cls: Class<T>, intent: Intent? = null): T =
    Robolectric.buildActivity(cls, intent).setup().also { shownScreens += it }.get()

/** Shows the screen an intent names as Android starts it: a singleTask one already shown gets the intent in onNewIntent. */
fun <T : Activity> screenFor(intent: Intent): T {
    val shown = shownScreens.lastOrNull { it.get().javaClass.name == intent.component!!.className && !it.get().isFinishing }
    @Suppress("UNCHECKED_CAST")
    return if (shown != null && app.packageManager.getActivityInfo(intent.component!!, 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK)
        shown.pause().newIntent(intent).resume().get() as T
    else screen(Class.forName(intent.component!!.className) as Class<T>, intent)
}

fun closeScreens() {
    shownScreens.forEach { runCatching { it.pause().stop().destroy() } }
    shownScreens.clear()
}

/**
 * Shows the screen this one started for a result, lets the user act on it until it closes, and
 * hands its result back, as the system does.
 */
fun Activity.forResult(act: Activity.() -> Unit) {
    // 最新一次为结果打开的页面（startActivity 打开的也记在其中，请求码为 -1）
    idleMainUntil { (shadowOf(this).peekNextStartedActivityForResult()?.requestCode ?: -1) >= 0 }
    val request = shadowOf(this).nextStartedActivityForResult
    @Suppress("UNCHECKED_CAST")
    val opened = screen(Class.forName(request.intent.component!!.className) as Class<Activity>, request.intent)
    opened.act()
    idleMainUntil { opened.isFinishing }
    shadowOf(this).receiveResult(request.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
    idleMainUntil { true }
}

/** Presses the view, keeps it pressed that many seconds (the app's clock going with the wall clock), lets go. */
fun View.hold(seconds: Double) {
    val down = android.os.SystemClock.uptimeMillis()
    fun touch(action: Int) = android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), action, width / 2f, height / 2f, 0)
        .also { dispatchTouchEvent(it) }.recycle()
    touch(android.view.MotionEvent.ACTION_DOWN)
    var last = System.currentTimeMillis()
    val end = last + (seconds * 1000).toLong()
    while (last < end) {
        Thread.sleep(20)
        val now = System.currentTimeMillis()
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last))
        last = now
    }
    touch(android.view.MotionEvent.ACTION_UP)
}
