/*
 * Backs a one-to-one chat screen on top of the Hyphenate chat SDK. It opens the conversation with
 * toChatUserId, pages messages from the local database or from server history, builds and sends
 * each kind of message, and fetches profiles for both users. Results reach the UI through the
 * MutableLiveData fields, and the Rx work is observed on the main thread. Set toChatUserId, and
 * isRoaming if wanted, before calling getConversation. Call getConversation before
 * loadLocalMessage or loadRoamingMessage, because both read currentConversation and produce
 * nothing useful while it is null.
 */
package com.vellario.chat.ui.activity.viewmodel.impl

import androidx.lifecycle.MutableLiveData
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.domain.EaseUser
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.vellario.chat.ui.activity.viewmodel.IChatVM
import com.vellario.chat.utils.ChatHelper
import com.vellario.common.beans.ChatUserBean
import com.vellario.common.beans.ChatUserVO
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.vellario.common.utils.MessageUtil
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.utils.StringUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class ChatVMImpl : BaseViewModel(), IChatVM {

    /**
     * User module obtained once at construction; getChatUserInfo is its only user here.
     */
    private val mModule = getModule(IUserModule::class.java)


    /**
     * 获取是否是漫游消息
     */
    var isRoaming: Boolean = false

    /**
     * 当前会话
     */
    @set:JvmName("setConversation")
    var currentConversation: EMConversation? = null

    /**
     * 跟谁聊天
     */
    var toChatUserId: String = ""
        set(value) {
            field = value
            // The == true comparison treats a null robot list as "not a robot". Once isRobot is
            // set, this setter never clears it, even when the id changes.
            if (ChatHelper.getInstance().getRobotList()?.containsKey(value) == true) {
                isRobot = true
            }
        }

    /**
     * 会话缓存值
     */
    val conversationValue = MutableLiveData<EMConversation>()

    /**
     * 本地消息缓存值
     */
    val localMessageValue = MutableLiveData<List<EMMessage>>()

    /**
     * 是否正在刷新消息
     */
    val isRefreshing: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * 聊天对象信息
     */
    val toChatUserInfo: MutableLiveData<ChatUserVO> = MutableLiveData()

    /**
     *  发送信息响应
     */
    val sendMessageRes: MutableLiveData<EMMessage> = MutableLiveData()

    /**
     * 是否是机器人
     */
    var isRobot: Boolean = false

    /**
     * 获取用户信息失败
     */
    val toChatUserInfoErr: MutableLiveData<String> = MutableLiveData()

    /**
     * Requests profiles for the peer, then updates two targets from one response: the current
     * user's own profile ("oneself") and the peer entry found in "list".
     */
    override fun getChatUserInfo() {
        val ids = arrayListOf(toChatUserId)
        // The list holds a single id, so the joined request string is just toChatUserId.
        val idStr = StringUtil.combineList(ids, ",")
        mModule.getChatUserInfo(idStr).enqueue(object : ModuleCallback<BaseResponse<ChatUserBean>>() {
            override fun onSuccess(t: BaseResponse<ChatUserBean>) {
                // The own profile is stored as a contact and also pushed into the profile manager
                // as the current user's nickname and avatar.
                if (t.data?.oneself != null) {
                    val user = EaseUser(t.data!!.oneself!!.targetId ?: "")
                    user.avatar = t.data?.oneself?.img
                    user.nickname = t.data?.oneself?.name
                    ChatHelper.getInstance().saveContact(user)
                    ChatHelper.getInstance().userProfileManager.updateCurrentUserNickName(t.data?.oneself?.name ?: "")
                    ChatHelper.getInstance().userProfileManager.updateCurrentUserAvatar(t.data?.oneself?.img)
                }
                if (t.data?.list != null) {
                    // Picks the entry whose targetId matches the peer. If none matches, onSuccess
                    // returns early, so neither toChatUserInfo nor the peer contact is updated.
                    val user = t.data!!.list!!.firstOrNull { StringUtil.isEquals(it.targetId, toChatUserId) } ?: return
                    val user1 = EaseUser(toChatUserId)
                    user1.avatar = user.img
                    user1.nickname = user.name
                    toChatUserInfo.value = user
                    ChatHelper.getInstance().saveContact(user1)
                }
            }

            override fun onError(status: Int, message: String) {
                Timber.e(message)
                // Only this exact error message is forwarded to toChatUserInfoErr; every other
                // error is only logged.
                if (StringUtil.isEquals("用户不存在", message)){
                    toChatUserInfoErr.value = message
                }
            }
        })
    }

    /**
     * 获取会话
     */
    override fun getConversation() {
        // Passing true as the last argument asks the SDK to create the conversation when it does
        // not exist yet.
        currentConversation =
            EMClient.getInstance().chatManager().getConversation(toChatUserId, EaseCommonUtils.getConversationType(1), true)
        // The unread count is read before markAllMessagesAsRead runs. Reversing the order would
        // hand clearConversationNum a count of zero.
        val unReadNum = currentConversation?.unreadMsgCount ?: 0
        Timber.e("unReadNum = $unReadNum")
        MessageUtil.clearConversationNum(unReadNum)
        currentConversation?.markAllMessagesAsRead()
        if (isRoaming){
            // The emitted value is ignored; it only starts the map step, so the blocking server
            // fetch runs on the io scheduler.
            Observable.just("")
                .map {
                    EMClient.getInstance().chatManager().fetchHistoryMessages(toChatUserId,EaseCommonUtils.getConversationType(1),20,"")

                    val msgCount = currentConversation?.allMessages?.size ?: 0
                    // Tops the in-memory list up to 20 messages from the database, loading only
                    // messages older than the first one held. Example: with 5 in memory and
                    // allMsgCount 50, loadMoreMsgFromDB loads 15 more. With 20 or more in memory,
                    // or with everything already loaded, nothing is read.
                    if (msgCount < (currentConversation?.allMsgCount ?: 0) && msgCount < 20) {
                        var msgId: String? = null
                        val messages = currentConversation?.allMessages
                        if (messages != null && messages.size > 0) {
                            // With no messages in memory, msgId stays null and is passed through
                            // unchanged.
                            msgId = messages[0].msgId
                        }
                        currentConversation?.loadMoreMsgFromDB(msgId, 20 - msgCount)
                    }
                    return@map true
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Boolean) {
                        // onNext and onError both publish the conversation, so the screen still
                        // gets local messages when the history fetch throws.
                        conversationValue.value = currentConversation
                    }

                    override fun onError(e: Throwable) {
                        conversationValue.value = currentConversation
                    }

                })
        }else{
            // Same top-up-to-20 rule as the roaming branch, but run synchronously on the caller's
            // thread, with no server fetch.
            val msgCount = currentConversation?.allMessages?.size ?: 0
            if (msgCount < (currentConversation?.allMsgCount ?: 0) && msgCount < 20) {
                var msgId: String? = null
                val messages = currentConversation?.allMessages
                if (messages != null && messages.size > 0) {
                    msgId = messages[0].msgId
                }
                currentConversation?.loadMoreMsgFromDB(msgId, 20 - msgCount)
            }
            conversationValue.value = currentConversation
        }
    }

    /**
     * 加载本地消息
     */
    override fun loadLocalMessage() {
        // Loads the next page of up to 20 older messages from the database on the io scheduler,
        // anchored at the first message in memory, and publishes only that page to
        // localMessageValue.
        Observable.create<List<EMMessage>> {
            val msgCount = currentConversation?.allMessages?.size ?: 0
            var msgId = ""
            if (msgCount >= 1) {
                msgId = currentConversation?.allMessages?.get(0)?.msgId ?: ""
            }
            // If currentConversation is null, an empty list is emitted, so observers still get a
            // value and refreshing still ends.
            val messages = currentConversation?.loadMoreMsgFromDB(msgId, 20) ?: ArrayList<EMMessage>()
            it.onNext(messages)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<EMMessage>> {
                override fun onComplete() {
                    // This class only ever sets isRefreshing to false, on completion or on error,
                    // which ends a pull-to-refresh.
                    isRefreshing.value = false
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: List<EMMessage>) {
                    localMessageValue.value = t
                }

                override fun onError(e: Throwable) {
                    isRefreshing.value = false
                }

            })
    }


    /**
     * 发送消息
     * @param message EMMessage?
     */
    override fun sendMessage(message: EMMessage?) {
        // isRobot comes from the toChatUserId setter; only robot chats get the extra attribute.
        if (isRobot){
            message?.apply {
                setAttribute("em_robot_message", isRobot)
            }
        }
        // sendMessageRes is posted right after the send call, without waiting for any delivery
        // callback. Because the value is set directly, every send method must be called on the
        // main thread.
        EMClient.getInstance().chatManager().sendMessage(message)
        sendMessageRes.value = message
    }

    /**
     * 发送文本
     * @param content String?
     */
    override fun sendTextMessage(content: String?) {
        val message = EMMessage.createTxtSendMessage(content, toChatUserId)
        if (message != null){
            // Text messages carry an empty waybill_id attribute; the other message types do not
            // set it.
            message.setAttribute("waybill_id","")
            sendMessage(message)
        }
    }

    /**
     * 发送语音
     * @param filePath String
     * @param length Int
     */
    override fun sendVoiceMessage(filePath: String, length: Int) {
        val message = EMMessage.createVoiceSendMessage(filePath,length,toChatUserId)
        sendMessage(message)
    }

    /**
     * 发送图片
     * @param imagePath String?
     */
    override fun sendImageMessage(imagePath: String?) {
        val message = EMMessage.createImageSendMessage(imagePath,false,toChatUserId)
        sendMessage(message)
    }

    /**
     * 发送位置信息
     * @param latitude Double
     * @param longitude Double
     * @param locationAddress String
     */
    override fun sendLocationMessage(latitude: Double, longitude: Double, locationAddress: String) {
        val message = EMMessage.createLocationSendMessage(latitude,longitude,locationAddress,toChatUserId)
        sendMessage(message)
    }

    /**
     * 发送视频
     * @param videoPath String
     * @param thumbPath String
     * @param videoLength Int
     */
    override fun sendVideoMessage(videoPath: String, thumbPath: String, videoLength: Int) {
        val message = EMMessage.createVideoSendMessage(videoPath,thumbPath,videoLength,toChatUserId)
        sendMessage(message)
    }

    /**
     * 发送文件
     * @param filePath String
     */
    override fun sendFileMessage(filePath: String) {
        val message = EMMessage.createFileSendMessage(filePath,toChatUserId)
        sendMessage(message)
    }

    /**
     * 发送表情
     * @param name String?
     * @param identityCode String?
     */
    override fun sendBigExpressionMessage(name: String?, identityCode: String?) {
        val message = EaseCommonUtils.createExpressionMessage(toChatUserId, name, identityCode)
        sendMessage(message)
    }

    /**
     * Fetches one page of up to 20 server history messages older than the first message in memory,
     * then chains into loadLocalMessage in onNext. That call pages them in from the database and
     * clears isRefreshing. The list emitted here is the snapshot taken before the fetch and is not
     * used by onNext.
     */
    override fun loadRoamingMessage() {
        Observable.create<List<EMMessage>> {
            val messages = currentConversation?.allMessages ?: ArrayList()
            // An empty conversation anchors at the empty id.
            val msgId = if (messages.size > 0) messages[0].msgId else ""
            EMClient.getInstance().chatManager()
                .fetchHistoryMessages(toChatUserId,EaseCommonUtils.getConversationType(1),20,msgId)
            it.onNext(messages)
            it.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :Observer<List<EMMessage>>{
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: List<EMMessage>) {
                    // On success, refreshing is cleared by loadLocalMessage's own callbacks; here
                    // it is cleared only on error.
                    loadLocalMessage()
                }

                override fun onError(e: Throwable) {
                    isRefreshing.value = false
                }

            })
    }
}
