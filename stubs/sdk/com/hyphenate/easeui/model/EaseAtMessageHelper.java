/*
 * Stand-in for EaseUI (com.hyphenate.easeui.model): group messages that mention (@) the signed-in
 * user, named in the message's "em_at_list" attribute (comma separated, or "ALL").
 */
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper INSTANCE = new EaseAtMessageHelper();
    private final Set<String> atMeGroups = new HashSet<>();

    public static EaseAtMessageHelper get() {
        return INSTANCE;
    }

    public boolean isAtMeMsg(EMMessage message) {
        String list = message.getStringAttribute("em_at_list", "");
        String me = EMClient.getInstance().getCurrentUser();
        return message.getChatType() == EMMessage.ChatType.GroupChat
                && (list.equalsIgnoreCase("ALL") || Arrays.asList(list.split(",")).contains(me));
    }

    public synchronized void removeAtMeGroup(String groupId) {
        atMeGroups.remove(groupId);
    }
}
