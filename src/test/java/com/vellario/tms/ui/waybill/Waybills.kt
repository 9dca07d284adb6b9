package com.vellario.tms.ui.waybill

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.hdgq.locationlib.LocationOpenApi
import com.hdgq.locationlib.entity.ShippingNoteInfo
import com.hdgq.locationlib.listener.OnResultListener
import com.qcloud.qclib.widget.customview.wheelview.WheelView
import com.vellario.stubserver.StubServer
import com.vellario.testing.answerPermissionRequest
import com.vellario.testing.app
import com.vellario.testing.idleMainUntil
import com.vellario.testing.savedLogin
import com.vellario.testing.screen
import com.vellario.testing.texts
import com.vellario.tms.ui.main.widget.MainActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

/** The waybill as the server now holds it. */
fun waybill(id: String): JsonObject = StubServer.store().find("waybills", "id", id)

/** The main screen of the seeded user of the role, on a tab (0 workbench, 1 waybills, 3 mine). */
fun mainScreen(userType: Int, tab: Int = 0): MainActivity {
    savedLogin(userType)
    val main = screen(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("START_TAB", tab))
    main.answerPermissionRequest()
    return main
}

fun View.all(): List<View> = if (this is ViewGroup) listOf(this) + (0 until childCount).flatMap { getChildAt(it).all() } else listOf(this)

/** The row of a shown list of the screen that shows the text (a waybill number), once loaded. */
fun Activity.row(text: String): View {
    fun find() = window.decorView.all().filterIsInstance<RecyclerView>().filter { it.isShown }
        .flatMap { list -> (0 until list.childCount).map { list.getChildAt(it) } }.firstOrNull { it.texts().contains(text) }
    idleMainUntil { find() != null }
    return find()!!
}

/** Taps the view of the id inside a row or window. */
fun View.tap(id: Int) {
    findViewById<View>(id).performClick()
    idleMainUntil { true }
}

/** Taps the view that shows the text (or its clickable parent). */
fun View.tapText(text: String) {
    val view = all().first { it is android.widget.TextView && it.isShown && it.text.toString() == text }
    generateSequence(view) { it.parent as? View }.first { it.isClickable }.performClick()
    idleMainUntil { true }
}

/** The view of the popup window shown last. */
fun popup(): View = shadowOf(app).latestPopupWindow.contentView

/** The screen the app opened last. */
fun <T : Activity> opened(from: Activity): T {
    idleMainUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    return screen(Class.forName(intent.component!!.className) as Class<T>, intent)
}

fun photoFile(): String = File(app.cacheDir, "photo${System.nanoTime()}.png").apply {
    outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
}.path

/** The camera or album the screen opened for a result hands back a photo. */
fun Activity.handBackPhoto() {
    val request = shadowOf(this).nextStartedActivityForResult
    val photo = photoFile()
    shadowOf(this).receiveResult(request.intent, Activity.RESULT_OK,
        Intent().putExtra("FILE_PATH", photo).putStringArrayListExtra("EXTRA_SELECTED_PHOTOS", arrayListOf(photo)))
}

/** Calls the freight-platform stand-in and waits for its answer. */
fun platform(call: (OnResultListener) -> Unit) {
    var done = false
    call(object : OnResultListener {
        override fun onSuccess(list: MutableList<ShippingNoteInfo>?) {
            done = true
        }

        override fun onFailure(errorCode: String?, errorMsg: String?) = throw AssertionError(errorMsg)
    })
    idleMainUntil { done }
}

/** A freshly started platform that has authorised the app (TmsLocation remembers its last authorisation). */
fun resetPlatform() {
    LocationOpenApi.reset()
    platform { LocationOpenApi.auth(null, "id", "sec", "code", "release", it) }
}

fun note(waybillNo: String) = ShippingNoteInfo().apply {
    shippingNoteNumber = waybillNo
    serialNumber = "0001"
}

/** Rolls a wheel on (or back) by one item, as a slow drag of one row does. */
fun WheelView.rollOne(back: Boolean = false) {
    val step = ReflectionHelpers.getField<Float>(this, "itemHeight") * if (back) -1 else 1
    val y = height / 2f
    listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - step, MotionEvent.ACTION_UP to y - step).forEachIndexed { i, (action, at) ->
        dispatchTouchEvent(MotionEvent.obtain(0, i * 1000L, action, width / 2f, at, 0))
    }
}
