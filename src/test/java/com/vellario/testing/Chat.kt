package com.vellario.testing

import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.launcher.ARouter
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.qcloud.qclib.utils.TokenUtil
import com.vellario.chat.utils.ChatHelper
import com.vellario.stubserver.StubServer
import org.robolectric.RuntimeEnvironment

/**
 * Starts the backend stand-in, binds ARouter to this test's application (its state is static) and
 * signs the seeded user of this role in to the server and to chat. Returns the user's IM id.
 */
fun signInToChat(userType: Int): String {
    StubServer.start()
    StubServer.reset()
    ARouter.getInstance().destroy()
    RuntimeEnvironment.getApplication().onCreate()
    val user = StubServer.store().find("users", "userType", userType.toString())
    TokenUtil.saveToken(StubServer.store().issueToken(user))
    val imId = user.get("targetId").asString
    // ChatHelper is one object for the whole test JVM: no call goes on in a new test
    ChatHelper.getInstance().isVoiceCalling = false
    ChatHelper.getInstance().isVideoCalling = false
    ChatHelper.getInstance().loginToIM(imId, "123456")
    idleMainUntil { ChatHelper.getInstance().isLoggedIn }
    return imId
}

/** Routes a path to a screen of the test (for screens whose route tables are not in the build). */
fun routeTo(path: String, screen: Class<*>) {
    ARouter.getInstance().addRouteGroup { atlas ->
        atlas[path] = RouteMeta.build(RouteType.ACTIVITY, screen, path.lowercase(), path.split("/")[1], null, -1, Int.MIN_VALUE)
    }
}

/** The chat server hands the signed-in user a text from another user. */
fun receiveText(from: String, text: String): EMMessage {
    val message = EMMessage.createReceiveMessage(EMMessage.Type.TXT)
    message.addBody(EMTextMessageBody(text))
    message.from = from
    EMClient.getInstance().chatManager().receiveMessage(message)
    return message
}

/** The device's ringtone, which an incoming call plays. */
fun setDeviceRingtone() {
    val app = RuntimeEnvironment.getApplication()
    val ringtone = org.robolectric.shadows.util.DataSource.toDataSource(app, android.media.RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_RINGTONE))
    org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(ringtone, org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0))
}
