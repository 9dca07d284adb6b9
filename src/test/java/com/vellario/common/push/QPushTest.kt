/*
 * Checks push setup and delivery. QPushPushManager.register picks a channel from the make or brand
 * set through ShadowBuild. Messages from JPush, MiPush or the alias helper are broadcast to an
 * AppReceiver registered for Q_PUSH_ON_MESSAGE_ACTION. Each test clears the QPushBootstrap
 * singleton by reflection so the chain is built again, then waits on the main looper until the
 * receiver's lists fill.
 */
package com.vellario.common.push

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import cn.jpush.android.api.JPushInterface
import com.vellario.common.R
import com.vellario.common.push.beans.QPushCommandBean
import com.vellario.common.push.beans.QPushMessageBean
import com.vellario.common.push.constants.QPushConstant
import com.vellario.common.push.enums.BrandType
import com.vellario.common.push.enums.CommandType
import com.vellario.common.push.handler.AbstractHandler
import com.vellario.common.push.receiver.QPushMessageReceiver
import com.vellario.common.utils.TagAliasOperatorHelper
import com.vellario.stubserver.StubServer
import com.vellario.testing.idleMainUntil
import com.vellario.testing.loginAs
import com.vellario.testing.startApp
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

/**
 * 推送：处理链按手机品牌选通道，推来的消息按类型送到应用接收器的回调
 */
@RunWith(RobolectricTestRunner::class)
class QPushTest {

    /** 应用的接收器：记下每个回调收到的内容 */
    class AppReceiver : QPushMessageReceiver() {
        /**
         * Synchronized lists, so adds from callbacks and reads from the test are serialized.
         */
        val events: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        val commands: MutableList<QPushCommandBean> = java.util.Collections.synchronizedList(mutableListOf())
        /** Each command's type and code as they were when the receiver got it. */
        val results: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

        override fun onQThroughMessage(context: Context, bean: QPushMessageBean) {
            events.add("through ${bean.title}")
        }

        override fun onQNotificationClicked(context: Context, bean: QPushMessageBean) {
            events.add("clicked ${bean.title}")
        }

        override fun onQNotificationArrived(context: Context, bean: QPushMessageBean) {
            events.add("arrived ${bean.title}")
        }

        override fun onQNotificationDeleted(context: Context, bean: QPushMessageBean) {
            events.add("deleted ${bean.title}")
        }

        override fun onQCommandResult(context: Context, bean: QPushCommandBean) {
            commands.add(bean)
            // The type and code are written into a string the moment the command arrives.
            results.add("${bean.commandType} ${bean.code}")
            events.add("command ${bean.commandType} ${bean.brandType}")
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * A new receiver for each test instance.
     */
    private val receiver = AppReceiver()

    @Before
    fun setUp() {
        // 设置别名后要向后台上报 token：后台地址由 TmsApplication 启动时读入
        // 启动器是单例，每个用例用新的 Activity 重建处理链
        QPushBootstrap::class.java.getDeclaredField("mBootstrap").apply { isAccessible = true }.set(null, null)
        // Registered as not exported, for the action the push code broadcasts to.
        app.registerReceiver(receiver, IntentFilter(QPushConstant.Q_PUSH_ON_MESSAGE_ACTION), Context.RECEIVER_NOT_EXPORTED)
    }

    private fun register(): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        QPushPushManager.getInstance().register(activity)
        return activity
    }

    /**
     * The brands of all REGISTER commands, as a set.
     */
    private fun registeredBrands() = receiver.commands.filter { it.commandType == CommandType.REGISTER }.map { it.brandType }.toSet()

    @Test
    fun xiaomiPhoneRegistersWithMiPushUsingManifestKeys() {
        ShadowBuild.setManufacturer("Xiaomi")
        register()
        idleMainUntil { registeredBrands().isNotEmpty() }
        assertEquals(setOf(BrandType.XIAOMI), registeredBrands())
        val token = receiver.commands.first { it.commandType == CommandType.REGISTER }.commandResult
        // The MiPush token is also stored as the company token under XIAOMI.
        assertEquals(token, AbstractHandler.getCompanyToken(app, "XIAOMI"))
    }

    @Test
    fun oppoPhoneRegistersWithHeytapPush() {
        ShadowBuild.setBrand("OPPO")
        register()
        idleMainUntil { registeredBrands().isNotEmpty() }
        assertEquals(setOf(BrandType.OPPO), registeredBrands())
        // On OPPO, JPush's registration id stays empty.
        assertEquals("", JPushInterface.getRegistrationID(app))
    }

    @Test
    fun otherPhoneRegistersWithJPush() {
        ShadowBuild.setManufacturer("Sony")
        register()
        idleMainUntil { registeredBrands().isNotEmpty() }
        assertEquals(setOf(BrandType.OTHER), registeredBrands())
        // On other phones, the register result is JPush's registration id.
        assertEquals(JPushInterface.getRegistrationID(app), receiver.commands.first().commandResult)
    }

    @Test
    fun pushedMessagesReachTheReceiverCallbackOfTheirType() {
        JPushInterface.init(app)
        // A notification delivered, one opened, and a MiPush pass-through message, each reported
        // under its own callback.
        JPushInterface.deliverNotification(app, 7, "到货通知", "运单已到达", null)
        JPushInterface.openNotification(app, 7, "点开通知", "运单已到达", null)
        MiPushClient.deliverPassThroughMessage(app, MiPushMessage().apply { title = "透传"; content = "{}" })
        // Setting an alias yields a SET_ALIAS command on the OTHER channel.
        TagAliasOperatorHelper.getInstance().handleAction(app, 1, TagAliasOperatorHelper.TagAliasBean().apply {
            action = TagAliasOperatorHelper.ACTION_SET
            alias = "driver_1"
            aliasAction = true
        })
        // Waits for four events, one per action above.
        idleMainUntil { receiver.events.size >= 4 }
        assertEquals(
            setOf("arrived 到货通知", "clicked 点开通知", "through 透传", "command SET_ALIAS OTHER"),
            receiver.events.toSet()
        )
        // Exactly one command arrives, and its result is the alias.
        assertEquals("driver_1", receiver.commands.single().commandResult)
    }

    @Test
    fun theSetAliasResultReachesTheReceiverWithTheServersAnswer() {
        // Starts the app and StubServer, then logs in as user type 1.
        startApp()
        loginAs(1)
        JPushInterface.init(app)
        try {
            TagAliasOperatorHelper.getInstance().handleAction(app, 1, TagAliasOperatorHelper.TagAliasBean().apply {
                action = TagAliasOperatorHelper.ACTION_SET
                alias = "tms_u1"
                aliasAction = true
            })
            idleMainUntil { receiver.results.any { it.startsWith("SET_ALIAS") } }
            // The server's answer arrives as code 200.
            assertEquals(listOf("SET_ALIAS 200"), receiver.results.filter { it.startsWith("SET_ALIAS") })
        } finally {
            // Stopped in finally, so the stub server also stops when an assertion fails.
            StubServer.stop()
        }
    }
}
