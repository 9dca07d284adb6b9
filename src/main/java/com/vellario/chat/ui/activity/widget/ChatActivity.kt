/*
 * Runs a one-to-one chat screen on the Hyphenate EaseUI widgets. It reads the partner id from the
 * launch intent, wires up the message list, input menu, voice recorder and extend menu, and hands
 * every send and every history load to ChatVMImpl. bindData observes the view model's LiveData
 * results to update the title, the conversation and the list. Incoming traffic arrives through an
 * EMMessageListener added in onResume and removed in onPause, and a Handler turns keystrokes into
 * typing command messages. Photo, file, location and video picks go out through
 * startActivityForResult and come back in onActivityResult, which converts each result into a
 * view-model send call.
 */
package com.vellario.chat.ui.activity.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.alibaba.android.arouter.launcher.ARouter
import com.hyphenate.EMCallBack
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCmdMessageBody
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMImageMessageBody
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMTextMessageBody
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.model.EaseCompat
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.easeui.widget.EaseChatExtendMenu
import com.hyphenate.easeui.widget.EaseChatInputMenu
import com.hyphenate.easeui.widget.EaseChatMessageList
import com.hyphenate.easeui.widget.EaseVoiceRecorderView
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu
import com.hyphenate.util.PathUtil
import com.vellario.chat.R
import com.vellario.chat.ui.activity.viewmodel.impl.ChatVMImpl
import com.vellario.chat.utils.ChatHelper
import com.vellario.chat.utils.EmojiconExampleGroupData
import com.vellario.chat.widgets.CustomChatRowProvider
import com.vellario.common.base.BaseActivity
import com.vellario.common.constants.AppConstants
import com.vellario.common.enums.WaybillStatus
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.permission.PermissionsManager
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.disposables.Disposable

import java.io.File
import java.io.FileOutputStream

import timber.log.Timber

/**
 * The id, name and roaming values are copied into the view model in initViewAndData, before any
 * load or send call is made, so the view model always targets the same partner as the screen.
 */
class ChatActivity : BaseActivity<ChatVMImpl>() {

    //消息处理器
    var handler = Handler()
    /**
     * Created in initViewAndData after the blank-id check. Until then it is null, so the
     * permission checks compare against true and a null manager counts as not granted.
     */
    var mPermissionManager: PermissionsManager? = null
    //聊天对象 chatId
    private var toChatUserId = ""
    /**
     * Fallback title, used only when EaseUserUtils has no nickname for the partner.
     */
    private var toChatUserName = ""
    //是否漫游
    var isRoaming = false
    //是否开启正在输入功能
    private var turnOnTyping = false
    //是否还有更多消息可加载
    var haveMoreData = true
    /**
     * Target file for a camera capture, set in selectPicFromCamera. onActivityResult sends it once
     * the file exists and then clears it, so one capture is sent at most once.
     */
    private var cameraFile: File? = null
    /**
     * Replaced by a new listener object on every onResume. onPause removes whichever object is
     * current, so adding and removing stay paired.
     */
    private var messageListener: EMMessageListener? = null
    private var inputManager: InputMethodManager? = null
    /**
     * Stays null until the view model publishes the conversation. Until then, read marks in
     * onMessageReceived are skipped through the safe call.
     */
    private var conversation: EMConversation? = null
    //扩展菜单
    private var extendMenuItemClickListener: MyItemClickListener? = null
    /**
     * These three arrays are parallel: registerExtendMenuItem reads index i from each of them
     * together. They must keep the same length, because the loop runs over itemStrings.indices.
     */
    private val itemStrings =
            intArrayOf(R.string.attach_take_pic, R.string.attach_picture, R.string.attach_location, R.string.attach_video)
    private var itemIds = intArrayOf(ITEM_TAKE_PICTURE, ITEM_PICTURE, ITEM_LOCATION, ITEM_VIDEO)
    private val itemDrawables = intArrayOf(R.mipmap.em_chat_camera, R.mipmap.em_chat_picture, R.mipmap.em_chat_location, R.mipmap.em_chat_video)
    /**
     * Created lazily and reused, so repeated errors reconfigure one dialog instead of stacking
     * several.
     */
    private var mTipDialog: TipDialog? = null
    /**
     * Built in initTypingHandler. It stays null if the partner id is blank, and the onTyping and
     * onPause calls then do nothing.
     */
    var typingHandler: Handler? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun initViewModel(): Class<ChatVMImpl> {
        return ChatVMImpl::class.java
    }

    /**
     * A non-root instance launched with MAIN/LAUNCHER means the launcher icon reopened an existing
     * task. Finishing here avoids stacking a duplicate screen on top of that task.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!isTaskRoot) {
            val intent = intent
            val action = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action == Intent.ACTION_MAIN) {
                finish()
                return
            }
        }
        inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    /**
     * Order matters here. The intent extras and the ChatHelper flags are read first. A blank
     * partner id shows the error dialog and returns before any widget or view-model setup. The
     * typing handler is then built before the input menu, so it exists once the menu can report
     * typing.
     */
    override fun initViewAndData() {
        //聊天人或群id
        toChatUserId = intent.getStringExtra("userId") ?: ""
        toChatUserName = intent.getStringExtra("USER_NAME") ?: ""
        //消息正在输入
        turnOnTyping = ChatHelper.getInstance().model?.isShowMsgTyping ?: false
        //消息漫游
        isRoaming = ChatHelper.getInstance().model?.isMsgRoaming ?: false

        if (StringUtil.isBlank(toChatUserId)) {
            showErrorChat()
            return
        }
        mViewModel?.apply {
            this.toChatUserId = this@ChatActivity.toChatUserId
            this.isRoaming = this@ChatActivity.isRoaming
        }
        mPermissionManager = PermissionsManager(this)

        initMessageList()
        initTypingHandler()
        initViewInputMenu()
        registerExtendMenuItem()
        initData()
    }

    /**
     * The activity is pushed to EaseUI's foreground list here and popped in onStop. The list is
     * refreshed so that messages which arrived while the screen was hidden show up before live
     * listening resumes.
     */
    override fun onResume() {
        super.onResume()
        EaseUI.getInstance().pushActivity(this)

        // register the event listener when enter the foreground
        EaseUI.getInstance().notifier.reset()
        findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
        addMessageListener()

    }

    /**
     * Every screen update driven by the view model is routed through these observers. Each one is
     * tied to this activity's lifecycle.
     */
    override fun bindData() {
        super.bindData()
        // The title is overwritten only when the fetched user info has a non-null name. The list
        // still scrolls to the last item in either case.
        mViewModel?.toChatUserInfo?.observe(this, Observer {
            if (it.name != null) {
                findViewById<CustomToolbar>(R.id.toolbar)?.setTitleText(it.name ?: toChatUserName)
            }
            findViewById<EaseChatMessageList>(R.id.list_message)?.refreshSelectLast()
        })

        mViewModel?.toChatUserInfoErr?.observe(this, Observer {
            showErrorChat()
        })

        // Forwarding waits for the conversation to arrive, so a forward_msg_id extra is sent only
        // after the view model has set up the conversation.
        mViewModel?.conversationValue?.observe(this, Observer {
            this@ChatActivity.conversation = it
            val forwardMsgId = intent.getStringExtra("forward_msg_id")
            if (forwardMsgId != null) {
                forwardMessage(forwardMsgId)
            }
        })

        // A non-empty page scrolls to its last item. A page whose size is not exactly 20 counts as
        // the end. For example, 12 messages set haveMoreData to false, and the next
        // pull-to-refresh then only shows a "no more messages" toast.
        mViewModel?.localMessageValue?.observe(this, Observer {
            val it = it ?: listOf()
            if (!it.isNullOrEmpty()) {
                findViewById<EaseChatMessageList>(R.id.list_message)?.refreshSeekTo(it.size - 1)
                if (it.size != 20) {
                    haveMoreData = false
                }
            } else {
                haveMoreData = false
            }
        })

        // A null value is ignored. Otherwise it mirrors the view model's loading state onto the
        // list's swipe spinner.
        mViewModel?.isRefreshing?.observe(this, Observer {
            val it = it ?: return@Observer
            val list = findViewById<EaseChatMessageList>(R.id.list_message)
            list.swipeRefreshLayout.isRefreshing = it
        })

        // The message the view model just sent gets the shared status callback, so later progress,
        // success and error events refresh the list.
        mViewModel?.sendMessageRes?.observe(this, Observer {
            it?.setMessageStatusCallback(messageStatusCallback)
            findViewById<EaseChatMessageList>(R.id.list_message)?.refreshSelectLast()
        })
    }

    /**
     * Title priority is the cached nickname, then the USER_NAME extra, then the raw partner id.
     * After setting it, the conversation and the partner info are requested; their results come
     * back through the bindData observers.
     */
    private fun initData() {
        val userInfo = EaseUserUtils.getUserInfo(toChatUserId)
        if (StringUtil.isNotBlank(userInfo.nickname)) {
            findViewById<CustomToolbar>(R.id.toolbar)?.setTitleText(userInfo.nickname)
        } else if (StringUtil.isNotBlank(toChatUserName)) {
            findViewById<CustomToolbar>(R.id.toolbar)?.setTitleText(toChatUserName)
        } else {
            findViewById<CustomToolbar>(R.id.toolbar)?.setTitleText(toChatUserId)
        }

        mViewModel?.getConversation()
        mViewModel?.getChatUserInfo()

        // When a WAYBILL_ID extra is present, a text message is sent at once. It holds a header
        // and the number, address and goods lines, and carries waybill_id and waybill_status as
        // attributes. onBubbleClick reads those same attributes to open the detail screen.
        val waybillId = intent.getStringExtra("WAYBILL_ID")
        if (StringUtil.isNotBlank(waybillId)) {
            val waybillStatus = intent.getIntExtra("WAYBILL_STATUS", WaybillStatus.UN_RECEIVE.key)
            val waybillNo = intent.getStringExtra("WAYBILL_NO")
            val waybillAddress = intent.getStringExtra("WAYBILL_ADDRESS")
            val waybillGoods = intent.getStringExtra("WAYBILL_GOODS")
            val msgContent = StringBuffer().append("运单信息：").append("\n")
                .append(waybillNo).append("\n").append(waybillAddress)
                .append("\n").append(waybillGoods)
            val sendMsg = EMMessage.createTxtSendMessage(msgContent.toString(), toChatUserId)
            sendMsg.setAttribute("waybill_id", waybillId)
            sendMsg.setAttribute("waybill_status", waybillStatus)
            mViewModel?.sendMessage(sendMsg)
        }
    }

    private fun initMessageList() {
        findViewById<EaseChatMessageList>(R.id.list_message).isShowUserNick = false
        // 1 为单聊
        findViewById<EaseChatMessageList>(R.id.list_message).init(toChatUserId, 1, CustomChatRowProvider())
        // These callbacks cover bubble, resend and in-progress events. Avatar and long-click
        // events are accepted and ignored.
        findViewById<EaseChatMessageList>(R.id.list_message).setItemClickListener(object : EaseChatMessageList.MessageListItemClickListener {
            // Returning true consumes the click for waybill messages only. A missing attribute or
            // any exception falls through to false, and the list then handles the click itself.
            override fun onBubbleClick(message: EMMessage): Boolean {
                //消息框点击事件，运单消息打开运单详情并返回true
                try {
                    val waybillId = message.getStringAttribute("waybill_id")
                    if (StringUtil.isNotBlank(waybillId)) {
                        val waybillStatus = message.getIntAttribute("waybill_status", WaybillStatus.UN_RECEIVE.key)
                        ARouter.getInstance().build("/common/DetailActivity")
                            .withString("WAYBILL_ID", waybillId)
                            .withInt("WAYBILL_STATUS", waybillStatus)
                            .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                            .navigation()
                        return true
                    }
                } catch (e: Exception) {
                    Timber.e(e.message.toString())
                }
                return false
            }

            // Always consumed; the message is resent only if the user confirms the dialog.
            override fun onResendClick(message: EMMessage): Boolean {
                showResendDialog(message)
                return true
            }

            override fun onBubbleLongClick(message: EMMessage) {}

            override fun onUserAvatarClick(username: String) {}

            override fun onUserAvatarLongClick(username: String) {}

            // Attaches the shared callback to a message still uploading, so its progress bar keeps
            // refreshing.
            override fun onMessageInProgress(message: EMMessage) {
                message.setMessageStatusCallback(messageStatusCallback)
            }
        })
        // Returns false, so the list still scrolls. Touching the list only collapses the keyboard
        // and the extend panel.
        findViewById<EaseChatMessageList>(R.id.list_message).listView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                hideKeyboard()
                findViewById<EaseChatInputMenu>(R.id.input_menu).hideExtendMenuContainer()
                return false
            }
        })

        //刷新漫游消息或本地消息
        findViewById<EaseChatMessageList>(R.id.list_message).swipeRefreshLayout.setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The load runs 600 ms after the pull. In local mode it only proceeds when the
                // list is scrolled to its top (firstVisiblePosition 0) and the last page was full.
                // Any other state stops the spinner itself and shows a toast, because no
                // view-model call will reset it.
                handler.postDelayed(object : Runnable {
                    override fun run() {
                        if (isRoaming) {// 拉取漫游消息
                            if (haveMoreData) {
                                mViewModel?.loadRoamingMessage()
                            } else {
                                QToast.show(this@ChatActivity, R.string.no_more_messages)
                                findViewById<EaseChatMessageList>(R.id.list_message)?.swipeRefreshLayout?.isRefreshing = false
                            }
                        } else {// 拉取本地消息
                            if (findViewById<EaseChatMessageList>(R.id.list_message).listView.firstVisiblePosition == 0 && haveMoreData) {
                                mViewModel?.loadLocalMessage()
                            } else {
                                QToast.show(this@ChatActivity, R.string.no_more_messages)
                                findViewById<EaseChatMessageList>(R.id.list_message).swipeRefreshLayout.isRefreshing = false
                            }
                        }
                    }
                }, 600)
            }
        })
    }

    /**
     * init(null) sets up the menu. The listener below routes text, big-expression and voice input
     * to the view model. Each keystroke only posts MSG_TYPING_BEGIN; the typing handler decides
     * what is actually sent.
     */
    private fun initViewInputMenu() {
        findViewById<EaseChatInputMenu>(R.id.input_menu).init(null)
        findViewById<EaseChatInputMenu>(R.id.input_menu).setChatInputMenuListener(object : EaseChatInputMenu.ChatInputMenuListener {
            override fun onSendMessage(content: String?) {
                mViewModel?.sendTextMessage(content)
            }

            override fun onBigExpressionClicked(emojicon: EaseEmojicon?) {
                //发送大表情
                mViewModel?.sendBigExpressionMessage(emojicon?.name, emojicon?.identityCode)
            }

            override fun onTyping(s: CharSequence?, start: Int, before: Int, count: Int) {
                typingHandler?.sendEmptyMessage(MSG_TYPING_BEGIN)
            }

            // Voice recording starts only when both the record and storage permissions are already
            // granted. Otherwise it asks for them and returns false, and the user must press again
            // once they are granted.
            override fun onPressToSpeakBtnTouch(v: View?, event: MotionEvent?): Boolean {
                return if (mPermissionManager?.isGranted(Manifest.permission.RECORD_AUDIO) == true
                    && mPermissionManager?.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) == true
                ) {
                    findViewById<EaseVoiceRecorderView>(R.id.voice_recorder).onPressToSpeakBtnTouch(v, event, object :
                        EaseVoiceRecorderView.EaseVoiceRecorderCallback {
                        override fun onVoiceRecordComplete(voiceFilePath: String, voiceTimeLength: Int) {
                            mViewModel?.sendVoiceMessage(voiceFilePath, voiceTimeLength)
                        }

                    })
                } else {
                    requestRecordVoicePermission()
                    false
                }
            }
        })
        // The cast assumes the input menu uses an EaseEmojiconMenu; the extra emoji group is
        // appended to the menu's groups.
        val emojiconMenu = findViewById<EaseChatInputMenu>(R.id.input_menu).emojiconMenu as EaseEmojiconMenu
        emojiconMenu.addEmojiconGroup(EmojiconExampleGroupData.data)
    }

    /**
     * Sends at most one TypingBegin per burst of typing. Example: a key at 0 ms sends TypingBegin
     * and schedules END at 5000 ms. A key at 2000 ms finds END pending, cancels it and reschedules
     * it for 7000 ms without a new command. At 7000 ms TypingEnd is sent. Both branches do nothing
     * when turnOnTyping is false.
     */
    private fun initTypingHandler() {
        typingHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    MSG_TYPING_BEGIN -> if (turnOnTyping) {
                        if (hasMessages(MSG_TYPING_END)) {
                            removeMessages(MSG_TYPING_END)
                        } else {
                            //发送正在输入透传消息
                            val cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD)
                            val cmdBody = EMCmdMessageBody(ACTION_TYPING_BEGIN)
                            //支持在线发送
                            cmdBody.deliverOnlineOnly(true)
                            cmdMsg.addBody(cmdBody)
                            cmdMsg.to = toChatUserId
                            EMClient.getInstance().chatManager().sendMessage(cmdMsg)
                        }
                        sendEmptyMessageDelayed(MSG_TYPING_END, TYPING_SHOW_TIME.toLong())
                    }
                    // Clears every pending message first, so a stale END can't fire again. onPause
                    // also posts END, which sends TypingEnd even if no TypingBegin was sent.
                    MSG_TYPING_END -> if (turnOnTyping) {
                        removeCallbacksAndMessages(null)
                        val cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD)
                        val cmdBody = EMCmdMessageBody(ACTION_TYPING_END)
                        //支持在线发送
                        cmdBody.deliverOnlineOnly(true)
                        cmdMsg.addBody(cmdBody)
                        cmdMsg.to = toChatUserId
                        EMClient.getInstance().chatManager().sendMessage(cmdMsg)
                    }
                    else -> {
                        super.handleMessage(msg)
                    }
                }
            }
        }
    }

    /**
     * Registers one menu item per index of the parallel arrays. The ids given here are the ones
     * matched in MyItemClickListener.onClick.
     */
    private fun registerExtendMenuItem() {
        //以下添加自定义的item，需要更新item文字和图片，请更改相应的strings,ids和drawables
        extendMenuItemClickListener = MyItemClickListener()
        for (i in itemStrings.indices) {
            findViewById<EaseChatInputMenu>(R.id.input_menu).registerExtendMenuItem(itemStrings[i], itemDrawables[i], itemIds[i], extendMenuItemClickListener)
        }
    }

    /**
     * handle the click event for extend menu
     */
    private inner class MyItemClickListener : EaseChatExtendMenu.EaseChatExtendMenuItemClickListener {
        /**
         * Dispatches on the registered item id. Camera, gallery and file choices go through helper
         * methods; location and video start their own picker screens. Every branch except the
         * gallery one ends in startActivityForResult with a request code that onActivityResult
         * matches.
         */
        override fun onClick(itemId: Int, view: View) {
            when (itemId) {
                ITEM_TAKE_PICTURE -> selectPicFromCamera()
                ITEM_PICTURE -> selectPicFromLocal()
                ITEM_LOCATION -> //地图
                    startActivityForResult(Intent(this@ChatActivity, LocationActivity::class.java), REQUEST_CODE_MAP)
                ITEM_VIDEO -> { //视频
                    val intent = Intent(this@ChatActivity, SelectVideoActivity::class.java)
                    startActivityForResult(intent, REQUEST_CODE_SELECT_VIDEO)
                }
                ITEM_FILE -> selectFileFromLocal()
            }
        }
    }

    /**
     * Any message that touches this partner — as sender, as recipient or by conversation id —
     * refreshes the list and is marked read. The tone and vibration play for every received
     * message, including those from other conversations.
     */
    private fun addMessageListener() {
        messageListener = object : EMMessageListener {
            override fun onMessageReceived(messages: List<EMMessage>?) {
                //收到消息
                if (messages != null) {
                    for (message in messages) {
                        if (message.from == toChatUserId || message.to == toChatUserId || message.conversationId() == toChatUserId) {
                            findViewById<EaseChatMessageList>(R.id.list_message)?.refreshSelectLast()
                            //设置已读
                            conversation?.markMessageAsRead(message.msgId)
                        }
                        //当前页面在前台即时提醒新消息
                        EaseUI.getInstance().notifier.vibrateAndPlayTone(message)
                    }
                }
            }

            // The body is cast to EMCmdMessageBody without a check. Command messages, including
            // the partner's typing signals, are only logged here.
            override fun onCmdMessageReceived(messages: List<EMMessage>?) {
                //收到透传消息
                if (messages != null) {
                    for (message in messages) {
                        val cmdMsgBody = message.body as EMCmdMessageBody
                        val action = cmdMsgBody.action()//获取自定义action
                        Timber.i("Receive cmd message: $action - ${cmdMsgBody.isDeliverOnlineOnly}")
                    }
                }
            }

            // Read, delivered, recalled and changed events all fully refresh the list, so the
            // bubble status icons pick up the new state.
            override fun onMessageRead(messages: List<EMMessage>?) {
                //收到已读回执
                findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
            }

            override fun onMessageDelivered(messages: List<EMMessage>?) {
                //收到已送达回执
                findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
            }

            override fun onMessageRecalled(messages: List<EMMessage>?) {
                //消息被撤回
                findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
            }

            override fun onMessageChanged(emMessage: EMMessage?, change: Any?) {
                //消息状态变动
                findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
            }
        }

        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    /**
     * Looks the stored message up by id and resends its content to the current partner. Big
     * expressions keep their expression id, and plain text is resent as text. An image whose
     * full-size local file is missing falls back to its thumbnail path. A null local path or any
     * other message type sends nothing.
     */
    private fun forwardMessage(forwardMsgId: String) {
        val forwardMsg = EMClient.getInstance().chatManager().getMessage(forwardMsgId)
        when (forwardMsg.type) {
            EMMessage.Type.TXT -> if (forwardMsg.getBooleanAttribute("em_is_big_expression", false)) {
                mViewModel?.sendBigExpressionMessage(
                    (forwardMsg.body as EMTextMessageBody).message,
                    forwardMsg.getStringAttribute("em_expression_id", null)
                )
            } else {
                // get the content and send it
                val content = (forwardMsg.body as EMTextMessageBody).message
                mViewModel?.sendTextMessage(content)
            }
            EMMessage.Type.IMAGE -> {
                var filePath = (forwardMsg.body as EMImageMessageBody).localUrl
                if (filePath != null) {
                    if (!File(filePath).exists()) {
                        // 不存在大图发送缩略图
                        filePath = (forwardMsg.body as EMImageMessageBody).thumbnailLocalPath()
                    }
                    mViewModel?.sendImageMessage(filePath)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Only records the outcome. A grant just logs, a refusal shows a toast, and recording starts
     * only on the user's next press.
     */
    fun requestRecordVoicePermission() {
        mPermissionManager?.request(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )?.subscribe(object : io.reactivex.Observer<Boolean> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: Boolean) {
                if (t) {
                    Timber.e(getString(R.string.toast_permission_open))
                } else {
                    QToast.show(this@ChatActivity, R.string.toast_permission_refuse)
                }
            }

            override fun onError(e: Throwable) {}

        })
    }

    /**
     * The dialog has two exits. The confirm button dials AppConstants.CONTACT_TEL and then
     * finishes. Any other button just finishes, so the screen never stays open without a valid
     * chat.
     */
    private fun showErrorChat() {
        if (mTipDialog == null) {
            mTipDialog = TipDialog(this)
        }
        mTipDialog?.setTitleRes(R.string.tip_title)
        mTipDialog?.setTipRes(R.string.tip_error_chat)
        mTipDialog?.setCancelBtn(R.string.btn_i_know)
        mTipDialog?.setConfirmBtn(R.string.btn_contact_service)
        mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                if (view.id == R.id.btn_confirm) {
                    callTel(AppConstants.CONTACT_TEL)
                    finish()
                } else {
                    finish()
                }
            }
        })
        mTipDialog?.show()
    }

    /**
     * 重发消息提示
     */
    private fun showResendDialog(message: EMMessage) {
        // The status is set back to CREATE before resending, so the failed message goes through
        // the send path again as a new send.
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle).contentColorRes(R.color.colorSubTitle)
            .title(R.string.resend)
            .content(R.string.confirm_resend)
            .positiveText("确认")
            .onPositive { _, _ ->
                message.status = EMMessage.Status.CREATE
                mViewModel?.sendMessage(message)
            }
            .negativeText("取消").show()
    }

    /**
     * 发送图片
     */
    private fun sendPicByUri(selectedImage: Uri) {
        // First tries the media store's _data column for a real file path. A null cursor means the
        // URI was not resolvable that way, and its path is then used directly as a file path. A
        // missing column, an empty cursor or the literal text "null" all count as "picture not
        // found".
        val filePathColumn = arrayOf("_data")
        val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)
        if (cursor != null) {
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            val picturePath = if (cursor.moveToFirst() && columnIndex >= 0) cursor.getString(columnIndex) else null
            cursor.close()
            if (picturePath == null || picturePath == "null") {
                QToast.show(this@ChatActivity, R.string.cant_find_pictures)
                return
            }
            mViewModel?.sendImageMessage(picturePath)
        } else {
            val file = File(selectedImage.path!!)
            if (!file.exists()) {
                QToast.show(this@ChatActivity, R.string.cant_find_pictures)
                return
            }
            mViewModel?.sendImageMessage(file.absolutePath)
        }
    }

    /**
     * 发送文件
     */
    private fun sendFileByUri(uri: Uri) {
        // EaseCompat resolves the content URI to a file path. The file must exist on disk before
        // it is handed to the view model.
        val filePath = EaseCompat.getPath(this, uri)
        Timber.i("sendFileByUri: $filePath")
        val file = File(filePath)
        if (!file.exists()) {
            QToast.show(this@ChatActivity, R.string.File_does_not_exist)
            return
        }
        mViewModel?.sendFileMessage(filePath)
    }

    /**
     * 选择文件
     */
    private fun selectFileFromLocal() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "*/*"
        startActivityForResult(intent, REQUEST_CODE_SELECT_FILE)
    }

    /**
     * 拍照
     */
    private fun selectPicFromCamera() {
        // The camera is launched only after the storage check and the CAMERA permission. The
        // output file is named from the current user id plus a millisecond timestamp in the SDK
        // image directory, and its parent folders are created first so the camera app can write
        // there. onActivityResult picks the file up from cameraFile.
        if (!EaseCommonUtils.isSdcardExist()) {
            QToast.show(this@ChatActivity, R.string.sd_card_does_not_exist)
            return
        }
        mPermissionManager?.request(Manifest.permission.CAMERA)?.subscribe(object : io.reactivex.Observer<Boolean> {
            override fun onComplete() {}

            override fun onSubscribe(d: Disposable) {}

            override fun onNext(t: Boolean) {
                if (t) {
                    Timber.e(getString(R.string.toast_permission_open))
                    cameraFile = File(
                        PathUtil.getInstance().imagePath, EMClient.getInstance().currentUser
                                + System.currentTimeMillis() + ".jpg"
                    )
                    cameraFile?.parentFile?.mkdirs()
                    startActivityForResult(
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            EaseCompat.getUriForFile(this@ChatActivity, cameraFile)
                        ), REQUEST_CODE_CAMERA
                    )
                } else {
                    QToast.show(this@ChatActivity, R.string.toast_permission_refuse)
                }
            }

            override fun onError(e: Throwable) {}
        })
    }

    /**
     * 选择图片
     */
    private fun selectPicFromLocal() {
        val intent: Intent
        // Below API 19 a generic image content picker is used; newer versions pick straight from
        // the external image store. The result arrives as REQUEST_CODE_LOCAL.
        if (Build.VERSION.SDK_INT < 19) {
            intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
        } else {
            intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL)
    }

    /**
     * 隐藏软键盘
     */
    private fun hideKeyboard() {
        // Does nothing when the window's soft-input state is already hidden, or when no view has
        // focus, because hiding needs a focused window token.
        if (window.attributes.softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (currentFocus != null) {
                inputManager?.hideSoftInputFromWindow(currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    /**
     * The camera check runs before the data-null return, because a capture written to EXTRA_OUTPUT
     * comes back without data. It is not tied to REQUEST_CODE_CAMERA: any successful result sends
     * a pending capture file that exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (cameraFile != null && cameraFile?.exists() == true) {
                mViewModel?.sendImageMessage(cameraFile!!.absolutePath)
                cameraFile = null
            }
        }
        if (data == null || resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == REQUEST_CODE_LOCAL) {
            data.data?.apply { sendPicByUri(this) }
        } else if (requestCode == REQUEST_CODE_MAP) {
            // 地图
            val latitude = data.getDoubleExtra("latitude", 0.0)
            val longitude = data.getDoubleExtra("longitude", 0.0)
            val locationAddress = data.getStringExtra("address")
            if (locationAddress != null && locationAddress != "") {
                mViewModel?.sendLocationMessage(latitude, longitude, locationAddress)
            } else {
                QToast.show(this@ChatActivity, R.string.unable_to_get_loaction)
            }

        } else if (requestCode == REQUEST_CODE_SELECT_VIDEO) { //发送选中的视频
            // A thumbnail of the video is written as a full-quality JPEG named "thvideo" plus a
            // timestamp, and then the video, its thumbnail and its duration are sent. If writing
            // fails, the partial thumbnail is deleted and nothing is sent.
            val duration = data.getIntExtra("dur", 0)
            val videoPath = data.getStringExtra("path")
            val file = File(PathUtil.getInstance().imagePath, "thvideo" + System.currentTimeMillis())
            try {
                FileOutputStream(file).use { fos ->
                    ThumbnailUtils.createVideoThumbnail(videoPath, 3)
                        .compress(Bitmap.CompressFormat.JPEG, 100, fos)
                }
                mViewModel?.sendVideoMessage(videoPath, file.absolutePath, duration)
            } catch (e: Exception) {
                file.delete()
                e.printStackTrace()
            }
        } else if (requestCode == REQUEST_CODE_SELECT_FILE) {
            //  选中文件
            data.data?.apply { sendFileByUri(this) }
        }
    }

    /**
     * Shared by every outgoing message, through sendMessageRes and onMessageInProgress. Success,
     * each progress tick and errors all refresh the list, so bubble status and progress stay
     * current.
     */
    private var messageStatusCallback = object : EMCallBack {
        override fun onSuccess() {
            findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
        }

        override fun onProgress(progress: Int, status: String) {
            Timber.i("onProgress: $progress")
            findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
        }

        override fun onError(code: Int, error: String) {
            Timber.i("onError: $code, error: $error")
            findViewById<EaseChatMessageList>(R.id.list_message)?.refresh()
        }
    }

    /**
     * Stops live updates while hidden. Pending pull-to-refresh loads are dropped, and a TypingEnd
     * is posted so the partner's typing indicator is cleared.
     */
    override fun onPause() {
        super.onPause()
        // unregister this event listener when this activity enters the
        // background
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)

        handler.removeCallbacksAndMessages(null)
        typingHandler?.sendEmptyMessage(MSG_TYPING_END)
    }

    override fun onStop() {
        super.onStop()
        // 把此activity 从foreground activity 列表里移除
        EaseUI.getInstance().popActivity(this)
    }

    /**
     * A notification for the same partner is handled normally. One for a different partner
     * finishes this screen and starts a fresh one, so only one chat screen is open at a time.
     */
    override fun onNewIntent(intent: Intent?) {
        // 点击notification bar进入聊天页面，保证只有一个聊天页面
        val username = intent?.getStringExtra("userId")
        if (toChatUserId == username) {
            super.onNewIntent(intent)
        } else {
            finish()
            startActivity(intent)
        }
    }

    /**
     * 返回键：输入菜单展开时先收起，否则关闭页面
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // An input menu taller than R.dimen.tab_height counts as expanded by the keyboard or the
        // extend panel. The back key then collapses it instead of closing the screen. Back presses
        // are consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK && event?.action == KeyEvent.ACTION_DOWN) {
            val defaultHeight = resources.getDimensionPixelOffset(R.dimen.tab_height)
            if ((findViewById<EaseChatInputMenu>(R.id.input_menu)?.height ?: 0) > defaultHeight) {
                hideKeyboard()
                findViewById<EaseChatInputMenu>(R.id.input_menu).hideExtendMenuContainer()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The item ids and request codes are just distinct keys: the item ids are matched in
     * MyItemClickListener and the request codes in onActivityResult. ITEM_FILE has a branch in
     * onClick but is not in itemIds.
     */
    companion object {
        private const val ITEM_TAKE_PICTURE = 121
        private const val ITEM_PICTURE = 235
        private const val ITEM_LOCATION = 379
        private const val ITEM_VIDEO = 1156
        private const val ITEM_FILE = 1246

        private const val REQUEST_CODE_CAMERA = 233
        private const val REQUEST_CODE_LOCAL = 333
        private const val REQUEST_CODE_MAP = 133
        private const val REQUEST_CODE_SELECT_VIDEO = 1133
        private const val REQUEST_CODE_SELECT_FILE = 1233

        /**
         * 正在输入
         */
        private val ACTION_TYPING_BEGIN = "TypingBegin"
        private val ACTION_TYPING_END = "TypingEnd"
        /**
         * These are what-codes for typingHandler. TYPING_SHOW_TIME is the delay in milliseconds
         * before an END is sent after the last keystroke.
         */
        private val MSG_TYPING_BEGIN = 0
        private val MSG_TYPING_END = 1
        private val TYPING_SHOW_TIME = 5000
    }
}
