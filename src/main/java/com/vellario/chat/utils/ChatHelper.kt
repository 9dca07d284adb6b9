/*
 * Sets up the Hyphenate IM SDK and EaseUI for the app, then handles registration, login, logout
 * and cached access to contacts, robots and profile data. initIM must run first. It builds
 * ChatModel, derives EMOptions from it and initializes EaseUI; only if that succeeds does it store
 * the context and wire UI providers, call options, SDK listeners and DAOs. Incoming messages go
 * from the SDK message listener to the EaseUI notifier and an EventBus event, unless EaseUI
 * reports a foreground activity. Disconnect codes 206 and 207 force a full sign-out to the user
 * type screen, and reset clears the cached lists and closes the database.
 */
package com.vellario.chat.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.alibaba.android.arouter.launcher.ARouter
import com.hyphenate.EMCallBack
import com.hyphenate.EMConnectionListener
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMOptions
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.EaseConstant
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.domain.EaseAvatarOptions
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.domain.EaseUser
import com.hyphenate.easeui.model.EaseAtMessageHelper
import com.hyphenate.easeui.model.EaseNotifier
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.exceptions.HyphenateException
import com.vellario.chat.R
import com.vellario.chat.beans.InviteMessage
import com.vellario.chat.beans.RobotUser
import com.vellario.chat.db.DemoDBManager
import com.vellario.chat.db.InviteMessageDao
import com.vellario.chat.db.UserDao
import com.vellario.chat.receiver.CallReceiver
import com.vellario.chat.receiver.HeadsetReceiver
import com.vellario.chat.ui.activity.widget.ChatActivity
import com.vellario.chat.ui.activity.widget.VideoCallActivity
import com.vellario.chat.ui.activity.widget.VoiceCallActivity
import com.vellario.common.base.BaseApplication
import com.vellario.common.service.LocationService
import com.vellario.common.utils.MessageUtil
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.rxtask.RxScheduler
import com.qcloud.qclib.rxtask.task.IOTask
import com.qcloud.qclib.rxtask.task.UITask
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.TokenUtil

import java.util.Hashtable

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * The constructor is private, so the one instance comes from ChatHolder through getInstance, and
 * every field below is shared by all callers in the process.
 */
class ChatHelper private constructor() {

    /**
     * Assigned in initIM only after EaseUI.init returns true, so it stays null before that. Calls
     * through ?. then do nothing, while the !! uses in getDisplayedText and the recall handler
     * assume initIM has completed.
     */
    internal var appContext: Context? = null
    private var chatModel: ChatModel? = null
    internal var easeUI: EaseUI? = null
    private var username: String? = null
    /**
     * Username-keyed cache that getContactList fills lazily from ChatModel once logged in; reset
     * clears it in place rather than nulling it.
     */
    private var contactList: MutableMap<String, EaseUser>? = null
    private var robotList: Map<String, RobotUser>? = null
    private var inviteMessageDao: InviteMessageDao? = null
    private var userDao: UserDao? = null
    private var userProManager: UserProfileManager? = null
    private var callReceiver: CallReceiver? = null
    /**
     * The setter gets a different JVM name because the explicit setVoiceCalling(Boolean) below
     * would otherwise have the same JVM signature as the generated property setter.
     */
    @set:JvmName("assignVoiceCalling")
    var isVoiceCalling = false
    /**
     * getLaunchIntent checks this flag before isVoiceCalling, so a video call wins if both are
     * true.
     */
    var isVideoCalling = false
    private var connectionListener: EMConnectionListener? = null
    private var messageListener: EMMessageListener? = null

    /**
     * ChatModel must exist before initChatOptions because the options are read from it. If
     * EaseUI.init returns false, the method returns with appContext and easeUI still null, and the
     * listeners, receivers and DAOs are never set up.
     */
    fun initIM(context: Context) {
        chatModel = ChatModel(context)
        val options = initChatOptions()
        if (!EaseUI.getInstance().init(context, options)) return
        // Set before the steps below because setGlobalListeners, setCallOptions and initDbDao all
        // use appContext to register receivers or open DAOs.
        appContext = context
        EMClient.getInstance().setDebugMode(true)
        easeUI = EaseUI.getInstance()
        setEaseUIProviders()
        MyPreferenceManager.init(context)
        // The userProfileManager getter creates the manager on first access, so it exists before
        // init is called.
        userProfileManager.init(context)
        setCallOptions()
        setGlobalListeners()
        initDbDao()
    }

    /**
     * Login result arrives asynchronously. Only onSuccess does more than log: it loads groups and
     * conversations. The catch covers exceptions thrown synchronously by the login call, not
     * errors reported through onError.
     */
    fun loginToIM(userName: String, password: String) {
        try {
            EMClient.getInstance().login(userName, password, object : EMCallBack {
                override fun onSuccess() {
                    Timber.e("登录聊天服务器成功！")
                    loadChatData()
                }

                override fun onProgress(progress: Int, status: String?) {
                    Timber.e("登录进度：$progress")
                }

                override fun onError(code: Int, message: String?) {
                    Timber.e("登录失败：$code")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("登录到IM：${e.message}")
        }
    }

    /**
     * createAccount blocks, so the whole task runs on an IO thread. Both a new account and error
     * 203 (already registered) fall through to loginToIM, which makes this a register-or-login
     * call; every other code is only logged.
     */
    fun registerToIM(userName: String, password: String) {
        RxScheduler.doOnIOThread(object : IOTask<Void> {
            override fun doOnIOThread() {
                try {
                    EMClient.getInstance().createAccount(userName, password)//同步方法
                    loginToIM(userName, password)
                } catch (e: HyphenateException) {
                    when (e.errorCode) {
                        // 用户已存在
                        203 -> {
                            Timber.e("用户已注册: ${e.errorCode}")
                            loginToIM(userName, password)
                        }
                        // 超出服务限制
                        4 -> Timber.e("已达上限：${e.errorCode}")
                        // 网络错误
                        2 -> Timber.e("网络出错: ${e.errorCode}")
                        // 认证失败
                        202 -> Timber.e("注册失败: ${e.errorCode}")
                        // 用户名不合法
                        205 -> Timber.e("用户名不合法: ${e.errorCode}")
                        else -> Timber.e("注册失败：${e.errorCode}")
                    }
                }
            }
        })
    }

    /**
     * The getter is renamed on the JVM so it does not clash with the fun isLoggedIn() declared
     * further down. Any exception from the SDK is printed and reported as false.
     */
    val isLoggedIn: Boolean
        @JvmName("loggedIn") get() {
            var loggedInBefore = false
            try {
                loggedInBefore = EMClient.getInstance().isLoggedInBefore
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return loggedInBefore
        }

    /**
     * Outcome is only logged. Cached contacts, robots and sync flags are not touched here; reset
     * is the method that clears them.
     */
    fun logout() {
        EMClient.getInstance().logout(true, object : EMCallBack {
            override fun onSuccess() {
                Timber.e("登出IM成功！")
            }

            override fun onProgress(progress: Int, status: String?) {
                Timber.e("登出进度：$progress")
            }

            override fun onError(code: Int, message: String?) {
                Timber.e("登出IM失败：$code")
            }
        })
    }

    /**
     * Called from loginToIM's success callback so groups and conversations are available in memory
     * once login completes.
     */
    fun loadChatData() {
        //加载群组和会话
        EMClient.getInstance().groupManager().loadAllGroups()
        EMClient.getInstance().chatManager().loadAllConversations()
    }

    /**
     * set global listener
     */
    private fun setGlobalListeners() {
        connectionListener = object : EMConnectionListener {
            override fun onConnected() {

            }

            // Codes 207 and 206 run the same sign-out sequence. Codes 217, 216 and 305 only log
            // through onUserException, and any other code is ignored.
            override fun onDisconnected(error: Int) {
                Timber.d("onDisconnect$error")
                when (error) {
                    207 -> {
                        //账号已移除
                        onUserException("account_removed")

                        // The toast is posted to the UI thread through showToast, so it is queued
                        // before killAllActivity tears down the activities below.
                        showToast("账号被移除")
                        appContext?.run {
                            LocationService.stopService(this)
                        }
                        // Clears the auth token and writes -1 under user_type before routing to
                        // SelectUserTypeActivity.
                        TokenUtil.clearToken()
                        SharedUtil.writeInt("user_type", -1)
                        BaseApplication.mAppManager?.killAllActivity()
                        ARouter.getInstance().build("/app/SelectUserTypeActivity")
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                    }
                    206 -> {
                        //账号在别处登录
                        onUserException("conflict")

                        showToast("该账号在另一台设备登录，请重新登录")
                        appContext?.let {
                            LocationService.stopService(it)
                        }
                        TokenUtil.clearToken()
                        SharedUtil.writeInt("user_type", -1)
                        BaseApplication.mAppManager?.killAllActivity()
                        ARouter.getInstance().build("/app/SelectUserTypeActivity")
                                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                                .navigation()
                    }
                    217 -> onUserException("kicked_by_another_device")
                    216 -> onUserException("kicked_by_change_password")
                    305 -> onUserException("user_forbidden")
                }
            }
        }
        // The receiver listens for the SDK's incoming-call broadcast action. The null check reuses
        // an existing CallReceiver instance.
        val callFilter = EMClient.getInstance().callManager().incomingCallBroadcastAction
        val intentFilter = IntentFilter(callFilter)
        if (callReceiver == null) {
            callReceiver = CallReceiver()
        }
        //注册通话广播接收者
        appContext?.registerReceiver(callReceiver, intentFilter)
        //注册连接监听
        EMClient.getInstance().addConnectionListener(connectionListener)
        //注册消息监听
        registerMessageListener()
    }

    /**
     * Both DAOs take appContext, which is why initIM calls this last.
     */
    private fun initDbDao() {
        inviteMessageDao = InviteMessageDao(appContext)
        userDao = UserDao(appContext)
    }

    /**
     * notify invitation message
     */
    private fun notifyNewInviteMessage(msg: InviteMessage) {
        if (inviteMessageDao == null) {
            inviteMessageDao = InviteMessageDao(appContext)
        }
        inviteMessageDao?.saveMessage(msg)
        //increase the unread message count
        inviteMessageDao?.saveUnreadMessageCount(1)
        // notify there is new message
        val notifier = notifier
        notifier?.vibrateAndPlayTone(null)
    }

    /**
     * 用户异常
     *
     * @param exception
     */
    fun onUserException(exception: String) {
        Timber.e("连接异常：$exception")
    }

    //展示Toast
    fun showToast(message: String) {
        // Posting to the UI thread lets callers such as the connection listener, which run on SDK
        // threads, show toasts.
        RxScheduler.doOnUiThread(object : UITask<Void> {
            override fun doOnUIThread() {
                QToast.show(appContext, message)
            }
        })
    }

    /**
     * Runs inside initIM before EaseUI.init, so it sees chatModel but appContext is still null.
     * getModel returns the same chatModel, and the ?: defaults apply only when it is null.
     */
    private fun initChatOptions(): EMOptions {
        val options = EMOptions()
        // 添加好友时需要验证
        options.acceptInvitationAlways = false
        // 是否需要已读回执
        options.requireAck = true
        // 是否需要已送达回执
        options.requireDeliveryAck = false

        chatModel?.let {
            //set custom server which should be used for the sdk 自定义服务器
            if (it.isCustomServerEnable) {
                // Custom servers are applied only when restServer is non-null. An imServer with a
                // port is split on the colon: "host:6717" gives imServer "host" and imPort 6717.
                // The part after the colon must parse with Integer.valueOf.
                if (it.restServer != null) {
                    options.restServer = it.restServer
                    options.imServer = it.imServer
                    // 地址带端口时拆分为服务器和端口
                    if (it.imServer.contains(":")) {
                        options.imServer = it.imServer.split(":")[0]
                        options.imPort = Integer.valueOf(it.imServer.split(":")[1])
                    }
                }
            }
            //set custom appkey which should be used for the sdk 自定义appkey
            if (it.isCustomAppkeyEnabled) {
                // The SDK appKey is replaced only when the custom key is non-empty; otherwise the
                // SDK keeps its configured key.
                if (it.cutomAppkey.isNotEmpty()) {
                    options.appKey = it.cutomAppkey
                }
            }
        }

        // Same object as chatModel. Each flag below defaults to true when it is absent.
        val model = getModel()

        // 设置是否允许聊天室的Owner 离开并删除聊天室的会话
        options.allowChatroomOwnerLeave(model?.isChatroomOwnerLeaveAllowed ?: true)
        // 群组被解散之后，是否删除本地会话和消息
        options.setDeleteMessagesAsExitGroup(model?.isDeleteMessagesAsExitGroup ?: true)
        // 是否自动接受群邀请
        options.autoAcceptGroupInvitation = model?.isAutoAcceptGroupInvitation ?: true
        // 设置附件是否自动上传
        options.setAutoTransferMessageAttachments(model?.isSetTransferFileByUser ?: true)
        // 设置缩略图是否自动下载
        options.setAutoDownloadThumbnail(model?.isSetAutodownloadThumbnail ?: true)

        return options
    }

    /**
     * Each numeric call preference is applied only when it differs from -1; otherwise the SDK's
     * existing call option stays in place.
     */
    private fun setCallOptions() {
        // 监听耳机插拔
        val receiver = HeadsetReceiver()
        // Registers a HeadsetReceiver for headset plug broadcasts on appContext.
        val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
        appContext?.registerReceiver(receiver, filter)

        //设置通话最小视频bitrate
        val minVideoKbps = MyPreferenceManager.getInstance().callMinVideoKbps
        if (minVideoKbps != -1) {
            EMClient.getInstance().callManager().callOptions.setMinVideoKbps(minVideoKbps)
        }

        //设置通话最大视频bitrate
        val maxVideoKbps = MyPreferenceManager.getInstance().callMaxVideoKbps
        if (maxVideoKbps != -1) {
            EMClient.getInstance().callManager().callOptions.setMaxVideoKbps(maxVideoKbps)
        }

        //设置通话视频的最大帧率
        val maxFrameRate = MyPreferenceManager.getInstance().callMaxFrameRate
        if (maxFrameRate != -1) {
            EMClient.getInstance().callManager().callOptions.setMaxVideoFrameRate(maxFrameRate)
        }

        //设置通话中音频的采样频率
        val audioSampleRate = MyPreferenceManager.getInstance().callAudioSampleRate
        if (audioSampleRate != -1) {
            EMClient.getInstance().callManager().callOptions.audioSampleRate = audioSampleRate
        }

        // 视频分辨率，格式如 640x480；后置摄像头未设置时取前置摄像头的设置
        var strResolution = MyPreferenceManager.getInstance().callBackCameraResolution
        // A missing back camera resolution falls back to the front camera value, and to an empty
        // string if that is null too.
        if (strResolution == "") {
            strResolution = MyPreferenceManager.getInstance().callFrontCameraResolution ?: ""
        }
        // "640x480" splits into ["640","480"] and sets 640 by 480. An empty string becomes [""],
        // the trailing empty part is dropped, the size is 0 and nothing is set. "640x" becomes one
        // part and is also skipped.
        val ss = strResolution.split("x".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (ss.size == 2) {
            try {
                // A non-numeric part makes parseInt throw NumberFormatException, which is caught
                // and printed, leaving the resolution unchanged.
                EMClient.getInstance().callManager().callOptions.setVideoResolution(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // 是否固定视频分辨率
        val isFixedVideoResolution = MyPreferenceManager.getInstance().isCallFixedVideoResolution
        // Unlike the numeric options, this is applied unconditionally with whatever the preference
        // holds.
        EMClient.getInstance().callManager().callOptions.enableFixedVideoResolution(isFixedVideoResolution)

        // 对方离线时是否发送离线推送
        EMClient.getInstance().callManager().callOptions.setIsSendPushIfOffline(getModel()?.isPushCall ?: false)
    }

    /**
     * Registers the avatar, profile, settings, emoji and notification providers on EaseUI. Every
     * call goes through easeUI?, so nothing is registered if EaseUI failed to init.
     */
    private fun setEaseUIProviders() {
        // 设置头像形状
        val options = EaseAvatarOptions()
        options.avatarShape = 1
        easeUI?.setAvatarOptions(options)

        // EaseUI resolves names and avatars through getUserInfo: current user profile, then
        // contacts, then robots, then a placeholder.
        easeUI?.setUserProfileProvider { username ->
            getUserInfo(username)
        }

        easeUI?.setSettingsProvider(object : EaseUI.EaseSettingsProvider {
            // A null message returns the global notification setting, and a global setting that is
            // off blocks everything. Otherwise a single-chat sender is checked against
            // disabledIds, and any other chat type's target id against disabledGroups. Example: a
            // group message to "g1" with "g1" in disabledGroups returns false.
            override fun isMsgNotifyAllowed(message: EMMessage?): Boolean {
                return if (message == null) {
                    chatModel?.settingMsgNotification ?: true
                } else if (chatModel != null && !chatModel!!.settingMsgNotification) {
                    false
                } else {
                    val chatUsename: String?
                    val notNotifyIds: List<String>?
                    if (message.chatType == EMMessage.ChatType.Chat) {
                        chatUsename = message.from
                        notNotifyIds = chatModel?.disabledIds
                    } else {
                        chatUsename = message.to
                        notNotifyIds = chatModel?.disabledGroups
                    }
                    !(notNotifyIds != null && notNotifyIds.contains(chatUsename))
                }
            }

            // Sound, vibrate and speaker settings each fall back to true when no ChatModel exists.
            override fun isMsgSoundAllowed(message: EMMessage): Boolean {
                return chatModel?.settingMsgSound ?: true
            }

            override fun isMsgVibrateAllowed(message: EMMessage): Boolean {
                return chatModel?.settingMsgVibrate ?: true
            }

            override fun isSpeakerOpened(): Boolean {
                return chatModel?.settingMsgSpeaker ?: true
            }
        })

        easeUI?.setEmojiconInfoProvider(object : EaseUI.EaseEmojiconInfoProvider {
            // Returns an empty map, so no text is mapped to an emoji.
            override fun getTextEmojiconMapping(): Map<String, Any> {
                return HashMap()
            }

            // Linear search of the example emoji group by identity code; returns null when no
            // entry matches.
            override fun getEmojiconInfo(emojiconIdentityCode: String): EaseEmojicon? {
                val data = EmojiconExampleGroupData.getData()
                for (emojicon in data.emojiconList) {
                    if (emojicon.identityCode == emojiconIdentityCode) {
                        return emojicon
                    }
                }
                return null
            }
        })

        easeUI?.notifier?.setNotificationInfoProvider(object : EaseNotifier.EaseNotificationInfoProvider {
            override fun getTitle(message: EMMessage): String {
                //you can update title here
                val userInfo = EaseUserUtils.getUserInfo(message.from)
                return userInfo?.nickname + "发来消息"
            }

            override fun getDisplayedText(message: EMMessage): String {
                //you can update content here
                val ctx = appContext!!
                // For text messages, bracketed tokens of two or three characters are replaced:
                // "[ok]" becomes "[表情]", while "[abcd]" is left as is.
                var digest = EaseCommonUtils.getMessageDigest(message, ctx)
                if (message.type == EMMessage.Type.TXT) {
                    digest = digest.replace("\\[.{2,3}\\]".toRegex(), "[表情]")
                }

                var from = message.from
                // getUserInfo builds a placeholder for unknown senders, so null here only comes
                // from a missing current-user profile. In that case the raw username is shown.
                val user = getUserInfo(from)
                if (user != null) {
                    from = user.nickname
                    // Messages that @ the user show the formatted at_your_in_group string instead
                    // of the digest.
                    return if (EaseAtMessageHelper.get().isAtMeMsg(message)) {
                        String.format(ctx.getString(R.string.at_your_in_group), from)
                    } else {
                        "$from: $digest"
                    }
                } else {
                    if (EaseAtMessageHelper.get().isAtMeMsg(message)) {
                        return String.format(ctx.getString(R.string.at_your_in_group), from)
                    }
                }

                return "$from: $digest"
            }

            // Returns an empty string for the summary text covering several senders or messages.
            override fun getLatestText(message: EMMessage, fromUsersNum: Int, messageNum: Int): String {
                return ""
            }

            override fun getSmallIcon(message: EMMessage): Int {
                //you can update icon here
                return R.mipmap.icon_notification
            }

            // An ongoing video or voice call sends the tap to the call screen with no extras.
            // Otherwise ChatActivity opens with userId set to the sender for single chats, or to
            // the group or room id from message.to. chatType is set to single, group or chat room
            // to match.
            override fun getLaunchIntent(message: EMMessage): Intent {
                //you can set what activity you want display when user click the notification
                var intent = Intent(appContext, ChatActivity::class.java)

                if (isVideoCalling) {
                    intent = Intent(appContext, VideoCallActivity::class.java)
                } else if (isVoiceCalling) {
                    intent = Intent(appContext, VoiceCallActivity::class.java)
                } else {
                    val chatType = message.chatType
                    if (chatType == EMMessage.ChatType.Chat) { // 单聊信息
                        intent.putExtra("userId", message.from)
                        intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE)
                    } else { // 群聊信息
                        // message.getTo()为群聊id
                        intent.putExtra("userId", message.to)
                        if (chatType == EMMessage.ChatType.GroupChat) {
                            intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP)
                        } else {
                            intent.putExtra("chatType", EaseConstant.CHATTYPE_CHATROOM)
                        }

                    }
                }
                return intent
            }
        })
    }

    /**
     * Returns the current user's profile directly for the logged-in account. Otherwise it tries
     * contacts, then robots. An unknown username gets a fresh EaseUser with its initial letter
     * set; it is not stored, so each call builds a new one.
     */
    private fun getUserInfo(username: String): EaseUser? {
        var user: EaseUser? = null
        if (username == EMClient.getInstance().currentUser) {
            return userProfileManager.currentUserInfo
        }

        // getContactList returns an empty map when nothing is loaded, so this lookup is only ever
        // null for a missing key.
        user = getContactList()[username]
        if (user == null && getRobotList() != null) {
            user = getRobotList()?.get(username)
        }

        // if user is not in your contacts, set inital letter for him/her
        if (user == null) {
            user = EaseUser(username)
            EaseCommonUtils.setUserInitialLetter(user)
        }
        return user
    }

    /**
     * 注册消息事件监听
     */
    private fun registerMessageListener() {
        // Each message is handled on its own, so a batch of three yields three count increments,
        // notifications and EventBus posts. A message is skipped when EaseUI reports a foreground
        // activity.
        messageListener = object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>) {
                for (message in messages) {
                    Timber.d("onMessageReceived id : " + message.msgId)
                    Timber.e("${easeUI?.hasForegroundActivies()}")
                    if (easeUI?.hasForegroundActivies() == true)
                        continue
                    RxScheduler.doOnUiThread(object : UITask<Void> {
                        override fun doOnUIThread() {
                            Timber.e("read message")
                            // Count increment, notification, alert and the id_receive_new_message
                            // EventBus event all run on the UI thread.
                            MessageUtil.addConversationNum()
                            notifier?.notify(message)
                            notifier?.vibrateAndPlayTone(message)
                            EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_receive_new_message).build())
                        }
                    })
                }
            }

            override fun onCmdMessageReceived(messages: List<EMMessage>) {
                for (message in messages) {
                    Timber.d("receive command message")
                    // The cast assumes command messages carry an EMCmdMessageBody. The action is
                    // only logged.
                    val cmdMsgBody = message.body as EMCmdMessageBody
                    val action = cmdMsgBody.action()//获取自定义action
                    val s = String.format("Command：action:%s,message:%s", action, message.toString())
                    Timber.d(s)
                }
            }

            override fun onMessageRead(messages: List<EMMessage>) {
            }

            override fun onMessageDelivered(message: List<EMMessage>) {

            }

            override fun onMessageChanged(message: EMMessage, change: Any) {
                Timber.d("change:$change")

            }

            override fun onMessageRecalled(messages: List<EMMessage>) {
                for (msg in messages) {
                    // A recalled group message that @-mentioned the user clears that group's @-me
                    // marker.
                    if (msg.chatType == EMMessage.ChatType.GroupChat && EaseAtMessageHelper.get().isAtMeMsg(msg)) {
                        EaseAtMessageHelper.get().removeAtMeGroup(msg.to)
                    }
                    // Builds a local, already-read, successful text message from the recall
                    // string, with the original sender, target, time and chat type and a
                    // message_recall attribute. saveMessage stores it locally without sending it.
                    val msgNotification = EMMessage.createReceiveMessage(EMMessage.Type.TXT)
                    val txtBody = EMTextMessageBody(String.format(appContext!!.getString(R.string.msg_recall_by_user), msg.from))
                    msgNotification.addBody(txtBody)
                    msgNotification.from = msg.from
                    msgNotification.to = msg.to
                    msgNotification.isUnread = false
                    msgNotification.msgTime = msg.msgTime
                    msgNotification.localTime = msg.msgTime
                    msgNotification.chatType = msg.chatType
                    msgNotification.setAttribute("message_recall", true)
                    msgNotification.status = EMMessage.Status.SUCCESS
                    EMClient.getInstance().chatManager().saveMessage(msgNotification)
                }
            }
        }
        //注册消息监听
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    /**
     * EaseUI's notifier, or null before EaseUI is initialized. notifyNewInviteMessage and the
     * message listener both go through it.
     */
    val notifier: EaseNotifier?
        get() = easeUI?.notifier

    // 调用处有 isLoggedIn 与 isLoggedIn()、model 与 getModel()、isVoiceCalling = 与 setVoiceCalling() 两种写法
    fun isLoggedIn() = isLoggedIn

    /**
     * Renamed on the JVM because getModel() below already has the same signature; both return
     * chatModel.
     */
    val model: ChatModel?
        @JvmName("modelValue") get() = chatModel

    /**
     * Same effect as assigning isVoiceCalling; both spellings are kept for existing callers.
     */
    fun setVoiceCalling(calling: Boolean) {
        isVoiceCalling = calling
    }

    fun getModel(): ChatModel? {
        return chatModel
    }

    /**
     * Null clears the cached map in place and returns. A non-null map is merged into the existing
     * cache, and the merge does nothing while the cache is still null.
     */
    private fun setContactList(aContactList: Map<String, EaseUser>?) {
        if (aContactList == null) {
            if (contactList != null) {
                contactList!!.clear()
            }
            return
        }

        contactList?.putAll(aContactList)
    }

    /**
     * save single contact
     */
    fun saveContact(user: EaseUser) {
        if (contactList != null) {
            contactList!!.put(user.username!!, user)
        }
        chatModel?.saveContact(user)
    }

    /**
     * Loads from ChatModel only when logged in and not yet loaded. Otherwise a new empty Hashtable
     * is returned; it is not cached, so writes to it are not kept in contactList.
     */
    fun getContactList(): MutableMap<String, EaseUser> {
        if (isLoggedIn && contactList == null) {
            contactList = chatModel?.getContactList()
        }

        // return a empty non-null object to avoid app crash
        if (contactList == null) {
            return Hashtable()
        }

        return contactList!!
    }

    fun setCurrentUserName(username: String) {
        this.username = username
        // Caches the name here and persists it through ChatModel so currentUserName can restore it
        // later.
        chatModel?.setCurrentUserName(username)
    }

    /**
     * Falls back to ChatModel's stored name the first time it is null. Returns an empty string if
     * neither source has one.
     */
    val currentUserName: String
        get() {
            if (username == null) {
                username = chatModel?.currentUsernName
            }
            return username ?: ""
        }

    /**
     * Passing null lets getRobotList reload from ChatModel on the next call while logged in.
     */
    fun setRobotList(robotList: Map<String, RobotUser>?) {
        this.robotList = robotList
    }

    /**
     * Lazy load from ChatModel, done only while logged in; returns null when nothing is available.
     */
    fun getRobotList(): Map<String, RobotUser>? {
        if (isLoggedIn && robotList == null) {
            robotList = chatModel?.robotList
        }
        return robotList
    }

    /**
     * update contact list
     */
    fun updateContactList(contactInfoList: List<EaseUser>) {
        // Merges by username, replacing existing entries, then saves the whole merged list.
        // Example: cache {a, b} with input [b', c] becomes {a, b', c}, and all three are saved.
        val contacts = getContactList()
        for (u in contactInfoList) {
            contacts[u.username!!] = u
        }
        val mList = ArrayList<EaseUser>()
        mList.addAll(contacts.values)
        chatModel?.saveContactList(mList)
    }

    /**
     * Created on first access and kept for the life of the singleton; reset only calls its reset,
     * it does not replace it.
     */
    val userProfileManager: UserProfileManager
        get() {
            if (userProManager == null) {
                userProManager = UserProfileManager()
            }
            return userProManager!!
        }

    /**
     * Exceptions from ending the call are printed and swallowed, so callers get no failure signal.
     */
    fun endCall() {
        try {
            EMClient.getInstance().callManager().endCall()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 重置
     */
    @Synchronized
    fun reset() {
        // Marks groups, contacts and the blacklist as not synced on the model. Synchronized so
        // concurrent resets do not interleave.
        chatModel?.apply {
            groupsSynced = false
            contactSynced = false
            blacklistSynced = false
        }

        // The contact cache is cleared in place rather than nulled, so getContactList does not
        // reload it from ChatModel afterwards. The robot list is nulled and can reload on its next
        // read.
        setContactList(null)
        setRobotList(null)
        userProfileManager.reset()

        DemoDBManager.getInstance().closeDB()
    }

    /**
     * Forwards the activity to EaseUI's activity tracking.
     */
    fun pushActivity(activity: Activity) {
        easeUI?.pushActivity(activity)
    }

    fun popActivity(activity: Activity) {
        easeUI?.popActivity(activity)
    }

    /**
     * Callback carrying a single success flag for the end of a data sync.
     */
    interface DataSyncListener {
        fun onSyncComplete(success: Boolean)
    }

    /**
     * The instance is created when ChatHolder is first accessed, and JVM class initialization
     * guarantees it is created exactly once.
     */
    private object ChatHolder {
        val instance = ChatHelper()
    }

    companion object {
        fun getInstance(): ChatHelper = ChatHolder.instance
    }
}
