package com.vellario.tms

import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.location.LocationManager
import android.net.Uri
import android.provider.MediaStore
import android.os.Looper
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMClient
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil
import com.qcloud.zxing.ui.CaptureFragment
import com.vellario.stubserver.StubServer
import com.vellario.testing.DeviceCamera
import com.vellario.testing.hold
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * The start command (see README): starts the backend stand-in, boots the app and the launcher that
 * the manifest names, follows every screen the app opens, prints each one (activity and visible
 * texts) and writes a PNG of it under target/screens/.
 * Logged in: -Dstart.userType=N saves a token the server issued to the seeded user of that role.
 * Steps: -Dstart.steps="tap:btn_login; type:et_account=13800000001; pick:some row; back", each acting
 * on the window on top (a dialog or popup before its screen), each followed by settle, print and PNG:
 * - tap:X     clicks the view whose id name or visible text (or hint, while empty) is X (or its nearest clickable
 *             parent, else the first clickable view inside it);
 * - type:X=T  sets the text T into the field whose id name (or hint) is X, focused first as a tap does
 *             (T = @pic: the picture code shown, @sms: the last SMS code the backend stand-in sent);
 * - pick:X    picks the list row (ListView, GridView or RecyclerView, or a field's drop-down) that shows the text X;
 * - hold:X=N  holds the view X (id name or visible text) pressed for N seconds, then lets go;
 * - back      presses back on the window on top;
 * - push:T    a push notification T arrives (through the JPush stand-in); push-open:T: the user opens it;
 * - notify-open:T  the user taps, in the shade, the newest notification of the app whose text holds T;
 * - expire    the backend ends the session: the saved token no longer works;
 * - im:text:FROM=T, im:call:FROM, im:video:FROM, im:hangup, im:disconnect:N  the chat server sends a text
 *             from the IM user FROM, rings (voice or video), hangs up, or disconnects with error N (206, 207);
 * - wait:N    lets N seconds pass for the app's timers and threads;
 * - photo     a photo (photo:PATH that file, else a new grey one): the app's own camera screen takes it with
 *             the phone's camera (DeviceCamera) at its shutter; the system's album or camera hands it back (the app's own album lists the phone's photos: tap one);
 * - swipe:X=D drags the view X (id name, visible text, or Class#k: the k-th view of that class) by D pixels,
 *             slowly as a finger does: a list or scroll view under it scrolls by about D, a date wheel turns.
 * - scan:C   the QR scanner reads the code C (a path such as pages/x.html: that page of the backend stand-in).
 * The device's position (AMap location stand-in): -Dstart.position="LAT,LON[,ADDRESS]"; without it there is none.
 * Services the app starts are created and started too. The device's media (com.vellario.testing.DeviceMedia)
 * holds a few photos and a clip; a recording leaves its clip where the app asked.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [DeviceCamera.Session::class, DeviceCamera.Reader::class, DeviceCamera.OldCamera::class,
    com.vellario.testing.DeviceMediaRecorder::class])
class StartApp {

    private val app get() = RuntimeEnvironment.getApplication()
    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private val stack = ArrayList<ActivityController<out Activity>>()
    private val services = HashMap<String, ServiceController<out Service>>()
    private var shown = 0
    /** The screen that last asked an app outside this one (camera, album, dialer), and what it asked. */
    private var outside: Pair<Activity, Intent>? = null

    @Test
    fun start() {
        StubServer.start()
        StubServer.reset()
        // 手机的定位服务开着
        val location = app.getSystemService(LocationManager::class.java)
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        com.vellario.testing.setDeviceRingtone()
        // 手机的存储卡已挂载（水印照片存在上面），后置相机可用
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED)
        DeviceCamera.install()
        com.vellario.testing.setUpDeviceMedia()
        System.getProperty("start.position")?.takeIf { it.isNotBlank() }?.split(',')?.let {
            AMapLocationClient.setPosition(it[0].trim().toDouble(), it[1].trim().toDouble(), it.getOrNull(2)?.trim())
        }
        ARouter.getInstance().destroy()
        app.onCreate()
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*(info.requestedPermissions ?: arrayOf()))
        // 安装未知应用的许可（清单里的 REQUEST_INSTALL_PACKAGES）也已给出
        shadowOf(app.packageManager).setCanRequestPackageInstalls(android.Manifest.permission.REQUEST_INSTALL_PACKAGES in info.requestedPermissions.orEmpty())
        System.getProperty("start.userType")?.takeIf { it.isNotBlank() }?.let { type ->
            val user = StubServer.store().find("users", "userType", type) ?: error("no seeded user of type $type")
            TokenUtil.saveToken(StubServer.store().issueToken(user))
            SharedUtil.writeInt("user_type", type.toInt())
            SharedUtil.writeString("user_target_id", user.get("targetId").asString)
            println("== logged in as ${user.get("name").asString} (user_type $type)")
        }

        open(app.packageManager.getLaunchIntentForPackage(app.packageName) ?: error("no launcher"))
        val steps = System.getProperty("start.steps").orEmpty().split(';').map { it.trim() }.filter { it.isNotEmpty() }
        for (step in steps) {
            if (stack.isEmpty()) {
                println("== no screen is left open; steps not run from: $step")
                break
            }
            println("== step: $step")
            act(step)
            follow()
        }
        StubServer.stop()
    }

    /** Opens the screen of the intent, then each screen it opens in turn. */
    private fun open(first: Intent) {
        var intent: Intent? = first
        while (intent != null && stack.size < 30) {
            val component = intent.component
            if (component == null) {
                val request = shadowOf(top).lastRequestedPermission
                if (intent.action == "android.content.pm.action.REQUEST_PERMISSIONS" && request != null) {
                    // 权限申请由系统作答：启动时已授予清单里的权限，其余（如本系统版本不再授予的）被拒绝
                    val results = request.requestedPermissions.map { top.checkSelfPermission(it) }.toIntArray()
                    top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
                } else {
                    // 系统的页面（拨号、设置）不在应用里：记下它，应用停在原来的页面
                    println("== outside the app: ${intent.action} ${intent.dataString.orEmpty()}")
                    outside = top to intent
                }
                intent = settle()
                show()
                continue
            }
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(component.className) as Class<Activity>
            // singleTask 的页面已打开（singleTop 的在最上面）：它上面的页面关掉，它在 onNewIntent 收到 intent
            val mode = app.packageManager.getActivityInfo(component, 0).launchMode
            val open = stack.indexOfLast { it.get().javaClass == cls && !it.get().isFinishing }
            if (open >= 0 && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && open == stack.size - 1)) {
                val wasTop = open == stack.size - 1
                while (stack.size > open + 1) stack.removeAt(stack.size - 1).close()
                (if (wasTop) stack[open].pause() else stack[open].restart()).newIntent(intent).resume().windowFocusChanged(true)
                intent = settle()
                show()
                continue
            }
            // 下面的页面停下，新页面关掉后它重新开始（onRestart、onResume）；最上面的页面有窗口焦点
            stack.lastOrNull()?.takeIf { !it.get().isFinishing }?.windowFocusChanged(false)?.pause()?.stop()
            stack += Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true)
            intent = settle()
            show()
        }
        dropFinished()
    }

    /** After a step: opens what the app started, drops finished screens, prints the top one. */
    private fun follow() {
        val next = settle()
        if (next != null) open(next) else {
            dropFinished()
            show()
        }
    }

    /** Runs the main looper until the app opens another screen, or a few quiet seconds pass. */
    private fun settle(quietMs: Long = 3000): Intent? {
        val end = System.currentTimeMillis() + quietMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedService?.let { service ->
                @Suppress("UNCHECKED_CAST")
                val cls = Class.forName(service.component!!.className) as Class<Service>
                println("== service started: ${cls.name}")
                services[cls.name] = Robolectric.buildService(cls, service).create().startCommand(0, 1)
            }
            // 应用停掉的服务（退出登录时的定位服务）结束，它的定时任务不再运行
            shadowOf(app).nextStoppedService?.let { services.remove(it.component?.className)?.destroy() }
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** Finished screens leave the stack; the one below gets their result and comes back. */
    private fun dropFinished() {
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            val done = stack.removeAt(stack.size - 1)
            val below = stack.lastOrNull()?.get()
            if (below != null) {
                val shadow = shadowOf(done.get())
                runCatching { shadowOf(below).receiveResult(done.intent, shadow.resultCode, shadow.resultIntent) }
            }
            done.pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()?.windowFocusChanged(true)
            shadowOf(Looper.getMainLooper()).idle()
            settle(500)?.let { open(it) }
        }
    }

    private val top: Activity get() = stack.last().get()

    /** The window on top: the newest shown dialog or popup of the app, else the top screen. */
    private fun topWindow(): View {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        @Suppress("UNCHECKED_CAST")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<View>
        return views.lastOrNull { it.isShown && it.isAttachedToWindow } ?: top.window.decorView
    }

    private fun act(step: String) {
        val verb = step.substringBefore(':').trim()
        val arg = step.substringAfter(':', "").trim()
        val window = topWindow()
        when (verb) {
            "tap" -> {
                val view = byId(window, arg) ?: byText(window, arg) ?: error("nothing to tap: $arg")
                // 点在它上面：它或最近的可点父视图，否则它里面可点的视图（如图片框里的图片）
                (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable }
                    ?: all(view).firstOrNull { it.isClickable && it.isShown } ?: view).performClick()
            }
            "type" -> {
                val name = arg.substringBefore('=').trim()
                val field = (byId(window, name) ?: byText(window, name)) as? EditText ?: error("no field: $arg")
                if (!field.isFocused) focus(field, window)
                field.setText(typed(arg.substringAfter('=')))
            }
            "pick" -> pick(window, arg)
            "hold" -> hold(window, arg)
            "notify-open" -> openNotification(arg)
            // 推送服务器推来一条通知；用户在通知栏点开它
            "push" -> JPushInterface.deliverNotification(app, arg.hashCode(), arg, arg, "")
            "push-open" -> JPushInterface.openNotification(app, arg.hashCode(), arg, arg, "")
            // 后台让登录过期（如在别处改了密码）：保存的 token 不再有效
            "expire" -> StubServer.store().dropToken(TokenUtil.getToken())
            // 聊天服务器：对方发来文字、打来语音或视频电话、挂断，或连接断开（206 在别处登录，207 账号被删）
            "im" -> when (arg.substringBefore(':')) {
                "text" -> com.vellario.testing.receiveText(arg.substringAfter(':').substringBefore('='), arg.substringAfter('='))
                "call", "video" -> EMClient.getInstance().callManager().receiveCall(arg.substringAfter(':'), arg.startsWith("video"))
                "hangup" -> EMClient.getInstance().callManager().peerEnds(EMCallStateChangeListener.CallError.ERROR_NONE)
                "disconnect" -> EMClient.getInstance().disconnect(arg.substringAfter(':').toInt())
                else -> error("no such chat server event: $arg")
            }
            // 返回键先到页面的 onKeyDown（有的页面要先确认），没有处理时才返回
            "back" -> {
                window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                window.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
            }
            "wait" -> {
                val end = System.currentTimeMillis() + (arg.toDoubleOrNull() ?: 1.0).times(1000).toLong()
                while (System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                    Thread.sleep(20)
                }
            }
            "photo" -> {
                // 一张照片：应用自己的相机页用手机的相机拍下它；系统的相机、相册交回它
                val photo = if (arg.isNotEmpty()) File(arg) else File(app.cacheDir, "photo-${System.nanoTime()}.png").apply {
                    outputStream().use { Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
                }
                // 系统相机或相册（应用外）：答复页面的请求；应用自己的相机页：拍下
                val asked = outside?.takeIf { it.first === top }?.second
                when (asked?.action) {
                    Intent.ACTION_PICK -> shadowOf(top).receiveResult(asked, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
                    MediaStore.ACTION_IMAGE_CAPTURE -> {
                        app.contentResolver.openOutputStream(asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!)!!.use { it.write(photo.readBytes()) }
                        shadowOf(top).receiveResult(asked, Activity.RESULT_OK, null)
                    }
                    else -> {
                        // 应用自己的相机页：手机的相机（预览已备好）拍下这张照片，按下应用的拍照键
                        val shutter = byId(window, "btn_take_picture") ?: byId(window, "btn_take_photo")
                        if (shutter != null) {
                            DeviceCamera.frame = DeviceCamera.jpeg(BitmapFactory.decodeFile(photo.path))
                            DeviceCamera.showPreview(window)
                            // 看一眼预览再按（拍照键防连点：距上次不足 800 毫秒的点击不算）
                            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
                            shutter.performClick()
                        } else {
                            // 应用自己的相册页列出手机里的照片：用户点其中一张（tap:iv_image、tap:iv_photo）
                            error("no camera here; the app's own album lists the phone's photos: tap one")
                        }
                    }
                }
            }
            "swipe" -> {
                val name = arg.substringBefore('=').trim()
                val view = (if ('#' in name) all(window).filter { it.javaClass.simpleName == name.substringBefore('#') && it.isShown }
                    .getOrNull(name.substringAfter('#').toInt() - 1) else byId(window, name) ?: byText(window, name)) ?: error("nothing to swipe: $arg")
                drag(window, view, arg.substringAfter('=').trim().toFloat())
            }
            // 扫码：扫描器读到的内容；相对路径指向后台替身上的页面
            "scan" -> CaptureFragment.setScanResult(if (arg.contains("://")) arg else StubServer.baseUrl().resolve(arg).toString())
            else -> error("unknown step: $step")
        }
    }

    /**
     * A finger's slow drag by dy pixels: down on the middle of the view's visible part, on in small steps (the
     * list or scroll view under the finger takes the drag over and scrolls with it), a stop, then up (no fling).
     */
    private fun drag(window: View, view: View, dy: Float) {
        val visible = android.graphics.Rect().also { view.getGlobalVisibleRect(it) }
        val x = visible.exactCenterX()
        val y = visible.exactCenterY()
        val start = android.os.SystemClock.uptimeMillis()
        val steps = maxOf(1, (Math.abs(dy) / 10).toInt())
        fun touch(action: Int, time: Long, at: Float) = MotionEvent.obtain(start, time, action, x, at, 0).apply {
            source = android.view.InputDevice.SOURCE_TOUCHSCREEN
            window.dispatchTouchEvent(this)
            recycle()
        }
        touch(MotionEvent.ACTION_DOWN, start, y)
        for (i in 1..steps) touch(MotionEvent.ACTION_MOVE, start + i * 16L, y + dy * i / steps)
        // 停住一秒再松手：速度为零，不甩动
        touch(MotionEvent.ACTION_MOVE, start + steps * 16L + 1000, y + dy)
        touch(MotionEvent.ACTION_UP, start + steps * 16L + 1000, y + dy)
    }

    /** Focuses the field as a tap does; what the screen shows meanwhile (a loading dialog) goes first. */
    private fun focus(field: View, window: View) {
        field.requestFocusFromTouch()
        val end = System.currentTimeMillis() + 10_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (topWindow() !== window && System.currentTimeMillis() < end)
    }

    /** hold:X=N  presses the view X (id name or visible text) for N seconds. */
    private fun hold(window: View, arg: String) {
        val name = arg.substringBefore('=').trim()
        val view = byId(window, name) ?: byText(window, name) ?: error("nothing to hold: $arg")
        view.hold(arg.substringAfter('=').trim().toDoubleOrNull() ?: 1.0)
    }

    /** notify-open:T  a tap on the newest notification of the app whose title, text or ticker holds T. */
    private fun openNotification(text: String) {
        val manager = app.getSystemService(android.app.NotificationManager::class.java)
        val posted = manager.activeNotifications.filter { posted ->
            val n = posted.notification
            listOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE), n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT), n.tickerText)
                .any { it?.contains(text) == true }
        }.maxByOrNull { it.notification.`when` } ?: error("no notification shows: $text")
        posted.notification.contentIntent.send()
        if (posted.notification.flags and android.app.Notification.FLAG_AUTO_CANCEL != 0) manager.cancel(posted.tag, posted.id)
    }

    /** @pic: the picture code on screen; @sms: the last SMS code the stand-in sent (its output). */
    private fun typed(text: String): String = when (text) {
        "@pic" -> StubServer.store().get("picCode.last")?.asString.orEmpty()
        "@sms" -> StubServer.store().get("sms.last")?.asJsonObject?.get("code")?.asString.orEmpty()
        else -> text
    }

    private fun pick(window: View, text: String) {
        val cell = byText(window, text) ?: error("no row shows: $text")
        var child: View = cell
        var parent = cell.parent
        while (parent is View) {
            when (parent) {
                is AdapterView<*> -> {
                    val position = parent.getPositionForView(child)
                    parent.performItemClick(child, position, parent.getItemIdAtPosition(position))
                    return
                }
                is RecyclerView -> {
                    child.performClick()
                    return
                }
            }
            child = parent
            parent = (parent as View).parent
        }
        error("not in a list: $text")
    }

    private fun byId(root: View, name: String): View? {
        val id = app.resources.getIdentifier(name, "id", app.packageName)
        return if (id == 0) null else all(root).firstOrNull { it.id == id && it.isShown }
    }

    /** The view showing the text, or an empty field or row value showing it as its hint. */
    private fun byText(root: View, text: String): View? =
        all(root).firstOrNull { it is TextView && it.isShown && it.text?.toString()?.trim() == text }
            ?: all(root).firstOrNull { it is TextView && it.isShown && it.text.isNullOrEmpty() && it.hint?.toString() == text }

    private fun all(view: View): List<View> =
        if (view is ViewGroup) listOf(view) + (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else listOf(view)

    private fun show() {
        if (stack.isEmpty()) return
        shown++
        val activity = top
        val name = activity.javaClass.simpleName
        println("== screen $shown: ${activity.javaClass.name}${if (activity.isFinishing) " (finished)" else ""}")
        texts(activity.window.decorView).forEach { println("   $it") }
        val window = topWindow()
        if (window !== activity.window.decorView) {
            println("   -- on top: ${window.javaClass.simpleName}")
            texts(window).forEach { println("   $it") }
        }
        ShadowToast.getTextOfLatestToast()?.let { println("   toast: $it") }
        png(activity.window.decorView, "%02d-%s.png".format(shown, name))
        if (window !== activity.window.decorView) png(window, "%02d-%s-top.png".format(shown, name))
    }

    private fun png(view: View, file: String) {
        if (view.width <= 0 || view.height <= 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(screens, file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        // 网页不在此绘制：列出它打开的地址
        view is android.webkit.WebView -> listOfNotNull(shadowOf(view).lastLoadedUrl?.let { "web page: $it" })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
