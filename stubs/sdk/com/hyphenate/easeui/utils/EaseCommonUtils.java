/*
 * Stand-in for EaseUI (com.hyphenate.easeui.utils): message digests, chat types, initial letters and
 * the big-expression message.
 */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.os.Environment;

import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.domain.EaseUser;

public class EaseCommonUtils {
    /** 消息的摘要：文字原样，其余为类型 */
    public static String getMessageDigest(EMMessage message, Context context) {
        switch (message.getType()) {
            case TXT: return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE: return "[图片]";
            case VOICE: return "[语音]";
            case VIDEO: return "[视频]";
            case LOCATION: return "[位置] " + ((EMLocationMessageBody) message.getBody()).getAddress();
            case FILE: return "[文件]";
            default: return "";
        }
    }

    /** 昵称（没有时用户名）的首字母，非字母为 # */
    public static void setUserInitialLetter(EaseUser user) {
        String name = user.getNickname() != null && !user.getNickname().isEmpty() ? user.getNickname() : user.getUsername();
        // This stub takes the first character as it is, so a name that starts with a Chinese
        // character gets "#", unlike EaseUI, which takes the pinyin initial of such a name.
        char first = name == null || name.isEmpty() ? '#' : Character.toUpperCase(name.charAt(0));
        user.setInitialLetter(first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#");
    }

    public static boolean isSdcardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** EaseConstant 的聊天类型对应的会话类型 */
    public static EMConversation.EMConversationType getConversationType(int chatType) {
        if (chatType == 1) return EMConversation.EMConversationType.Chat;
        if (chatType == 2) return EMConversation.EMConversationType.GroupChat;
        return EMConversation.EMConversationType.ChatRoom;
    }

    /** 大表情消息：文字为 [名称]，带表情的 identityCode */
    public static EMMessage createExpressionMessage(String toChatUsername, String expressioName, String identityCode) {
        EMMessage message = EMMessage.createTxtSendMessage("[" + expressioName + "]", toChatUsername);
        message.setAttribute("em_is_big_expression", true);
        if (identityCode != null) message.setAttribute("em_expression_id", identityCode);
        return message;
    }
}
