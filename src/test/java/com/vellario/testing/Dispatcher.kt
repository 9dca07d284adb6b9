package com.vellario.testing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.qcloud.qclib.refresh.PullRefreshLayout
import com.vellario.common.R
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The dispatcher's tests: the backend stand-in on its seed, the app started as at launch, and the
 * seeded dispatcher (13800000004) logged in with a token the server issued.
 */
fun startAsDispatcher(loggedIn: Boolean = true) {
    startApp()
    if (loggedIn) loginAs(4)
}

/**
 * Opens a screen as the app would (created, started, resumed), its first loads done. closeScreens()
 * in @After destroys it, so that its view models leave the EventBus (one for the whole test JVM).
 */
fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T = screen(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls))

fun intentOf(cls: Class<*>, vararg extras: Pair<String, Any>): Intent {
    val intent = Intent(RuntimeEnvironment.getApplication(), cls)
    for ((key, value) in extras) {
        when (value) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is java.io.Serializable -> intent.putExtra(key, value)
        }
    }
    return intent
}

/** Waits until the view shows the text (results come from IO threads). */
fun View.waitForText(text: String): View {
    runCatching { idleMainUntil { texts().contains(text) } }.onFailure { throw AssertionError("no $text in ${texts()}") }
    return this
}

/** The visible view that shows the text. */
fun View.withText(text: String): View {
    if (isShown && this is TextView && this.text?.toString() == text) return this
    if (this is ViewGroup) for (i in 0 until childCount) {
        val found = runCatching { getChildAt(i).withText(text) }.getOrNull()
        if (found != null) return found
    }
    throw AssertionError("no view shows $text")
}

/** Taps the text, or the clickable row it is in. */
fun View.tap(text: String) {
    val view = withText(text)
    generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }?.performClick() ?: view.performClick()
}

/** The window of the dialog on top, once it shows the text (a loading dialog may come first). */
fun dialog(text: String): View {
    val window = { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView }
    runCatching { idleMainUntil { window()?.texts()?.contains(text) == true } }
        .onFailure { throw AssertionError("no dialog shows $text: ${window()?.texts()}") }
    return window()!!
}

/** The latest toast, once one is shown. */
fun toast(): String {
    idleMainUntil { ShadowToast.getTextOfLatestToast() != null }
    return ShadowToast.getTextOfLatestToast().toString()
}

/** The row of a form (InputAdapter) whose tag is the text. */
fun View.row(tag: String): View =
    generateSequence(withText(tag)) { it.parent as? View }.first { it.findViewById<View>(R.id.tv_value) != null }

/** Taps the value of a form row, to choose it. */
fun View.choose(tag: String) = row(tag).findViewById<View>(R.id.tv_value).performClick()

/** Types into the input of a form row. */
fun View.fill(tag: String, value: String) = row(tag).findViewById<EditText>(R.id.et_value).setText(value)

/** The view of the given id in the newest window (a popup, dialog or screen) that holds one. */
fun inWindows(id: Int): View {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
    idleMainUntil { views.any { it.isAttachedToWindow && it.findViewById<View>(id)?.isShown == true } }
    return views.last { it.isAttachedToWindow && it.findViewById<View>(id)?.isShown == true }.findViewById(id)
}

/** Waits until no list under the view is refreshing: a refresh asked for meanwhile is dropped, as on a device. */
fun View.settled(): View {
    fun refreshing(v: View): Boolean = v is PullRefreshLayout && v.isRefreshing || v is ViewGroup && (0 until v.childCount).any { refreshing(v.getChildAt(it)) }
    idleMainUntil { !refreshing(this) }
    return this
}
