/*
 * Builds the conversation list: every conversation from the chat SDK that has messages is ordered
 * newest first and published in listValue as one complete page. The same ids are then sent to the
 * user module for names and avatars, which are saved as contacts through ChatHelper before
 * refreshList signals a redraw. New-message events reload the list only while isRunning is true, a
 * flag the owning screen switches on and off.
 */
package com.vellario.chat.ui.fragment.viewmodel.impl

import android.util.Pair
import androidx.lifecycle.MutableLiveData
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.domain.EaseUser
import com.vellario.chat.R
import com.vellario.chat.ui.fragment.viewmodel.IConversationVM
import com.vellario.chat.utils.ChatHelper
import com.vellario.common.beans.ChatUserBean
import com.vellario.common.compatible.BaseViewModel
import com.vellario.common.module.IUserModule
import com.qcloud.qclib.base.module.ModuleCallback
import com.qcloud.qclib.beans.BaseResponse
import com.qcloud.qclib.beans.PageBean
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.utils.StringUtil
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class ConversationVMImpl : BaseViewModel(), IConversationVM {
    val listValue = MutableLiveData<PageBean<EMConversation>>()
    val refreshList = MutableLiveData<Boolean>()
    private val mModule: IUserModule = getModule(IUserModule::class.java)
    /**
     * Gate for reloading on incoming messages; false until the view sets it, so events arriving
     * before then or after the view is destroyed are ignored.
     */
    var isRunning = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onMessageEvent(event: RxBusEvent) {
        if (event.type == R.id.id_receive_new_message) {
            if (isRunning) {
                loadData()
            }
        } else {
            super.onMessageEvent(event)
        }
    }

    //加载数据
    override fun loadData() {
        val allConversations = EMClient.getInstance().chatManager().allConversations
        val sortList: MutableList<Pair<Long, EMConversation>> =
            ArrayList()
        Timber.e("conversations = " + allConversations.size)
        for (conversation in allConversations.values) {
            // Conversations with no loaded messages are skipped, so each kept pair can take its
            // sort key from lastMessage.
            if (conversation.allMessages.size != 0) {
                sortList.add(
                    Pair(
                        conversation.lastMessage.msgTime,
                        conversation
                    )
                )
            }
        }
        try {
            // A failure while sorting is only printed, and the list is still published in whatever
            // order remains.
            sortConversationByLastChatTime(sortList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val list: MutableList<EMConversation> = ArrayList()
        val userIdList: MutableList<String> = ArrayList()
        for (sortItem in sortList) {
            list.add(sortItem.second)
            userIdList.add(sortItem.second.conversationId())
        }
        // Profiles are requested for the same ids in the same order; the list below is published
        // without waiting for that response.
        getChatUserInfo(userIdList)
        // The page is always marked first and last, so the view replaces its whole list; an empty
        // result publishes an empty page.
        listValue.value = PageBean.builder<EMConversation>().isFirstPage(true).noMore(true)
            .list(list).build()
    }

    /**
     * sort conversations according time stamp of last message
     */
    private fun sortConversationByLastChatTime(conversationList: List<Pair<Long, EMConversation>>) {
        // Orders newest first: for times 100 and 200, compare((100, a), (200, b)) returns 1, so
        // the conversation at 200 is placed before the one at 100.
        Collections.sort(conversationList, object :
            Comparator<Pair<Long, EMConversation>> {
            override fun compare(
                con1: Pair<Long, EMConversation>,
                con2: Pair<Long, EMConversation>
            ): Int {
                return if (con1.first == con2.first) {
                    0
                } else if (con2.first > con1.first) {
                    1
                } else {
                    -1
                }
            }
        })
    }

    private fun getChatUserInfo(list: List<String>) {
        // All ids go out in one request joined with commas; the callback only saves contacts and
        // never changes listValue.
        mModule.getChatUserInfo(StringUtil.combineList(list, ","))
            .enqueue(object :
                ModuleCallback<BaseResponse<ChatUserBean>>() {
                public override fun onSuccess(t: BaseResponse<ChatUserBean>) {
                    // The current user's own profile is saved as a contact and also written to the
                    // profile manager; a missing targetId becomes an empty id.
                    if (t.data?.oneself != null) {
                        val vo = EaseUser(t.data?.oneself!!.targetId ?: "")
                        vo.avatar = t.data?.oneself?.img
                        vo.nickname = t.data?.oneself?.name
                        ChatHelper.getInstance().saveContact(vo)
                        ChatHelper.getInstance().userProfileManager
                            .updateCurrentUserNickName(t.data?.oneself?.name ?: "")
                        ChatHelper.getInstance().userProfileManager
                            .updateCurrentUserAvatar(t.data?.oneself?.img)
                    }
                    // Other users are saved one by one, and refreshList fires only when at least
                    // one was returned, so an empty list causes no redraw.
                    if (t.data?.list != null && t.data?.list!!.isNotEmpty()) {
                        for (vo in t.data?.list!!) {
                            val user = EaseUser(vo.targetId)
                            user.avatar = vo.img
                            user.nickname = vo.name
                            ChatHelper.getInstance().saveContact(user)
                        }
                        refreshList.value = true
                    }
                }

                public override fun onError(status: Int, message: String) {
                    // On error nothing is saved and refreshList is not set.
                    Timber.e(message)
                }
            })
    }
}
