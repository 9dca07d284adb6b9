/*
 * Stand-in for EaseUI (com.hyphenate.easeui.widget): the list of a conversation's loaded messages under
 * a pull-to-refresh. The app's row provider draws its own rows; every other message is a plain row
 * (its digest, sent ones to the right, a big expression with its icon, a video or voice clip with its
 * length). A tap goes to the app's listener first; an unhandled tap on a video plays it.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseUserUtils;
import com.hyphenate.easeui.video.EaseVideoActivity;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends FrameLayout {
    public interface MessageListItemClickListener {
        boolean onBubbleClick(EMMessage message);

        boolean onResendClick(EMMessage message);

        void onBubbleLongClick(EMMessage message);

        void onUserAvatarClick(String username);

        void onUserAvatarLongClick(String username);

        void onMessageInProgress(EMMessage message);
    }

    private final SwipeRefreshLayout swipeRefreshLayout;
    private final ListView listView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MessageAdapter adapter = new MessageAdapter();
    private EMConversation conversation;
    private EaseCustomChatRowProvider provider;
    private MessageListItemClickListener itemClickListener;
    private boolean showUserNick;
    private List<EMMessage> messages = new ArrayList<>();

    public EaseChatMessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        listView = new ListView(context);
        listView.setDivider(null);
        swipeRefreshLayout.addView(listView);
        addView(swipeRefreshLayout);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            EMMessage message = messages.get(position);
            // Taps here are whole-row ListView item clicks. EaseUI's own rows handle taps on the
            // bubble, the resend icon and the avatar themselves, and this stub never calls
            // onBubbleLongClick, onUserAvatarClick or onUserAvatarLongClick.
            if (itemClickListener != null && message.getStatus() == EMMessage.Status.FAIL) {
                itemClickListener.onResendClick(message);
            } else if ((itemClickListener == null || !itemClickListener.onBubbleClick(message))
                    && message.getType() == EMMessage.Type.VIDEO) {
                EaseVideoActivity.Companion.openActivity(getContext(), ((EMVideoMessageBody) message.getBody()).getLocalUrl());
            }
        });
    }

    public void init(String toChatUsername, int chatType, EaseCustomChatRowProvider provider) {
        this.provider = provider;
        conversation = EMClient.getInstance().chatManager()
                .getConversation(toChatUsername, EaseCommonUtils.getConversationType(chatType), true);
        listView.setAdapter(adapter);
        refresh();
    }

    public boolean isShowUserNick() {
        return showUserNick;
    }

    public void setShowUserNick(boolean showUserNick) {
        this.showUserNick = showUserNick;
    }

    public void setItemClickListener(MessageListItemClickListener listener) {
        itemClickListener = listener;
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    /** Shows the conversation's loaded messages again (from any thread). */
    public void refresh() {
        handler.post(this::reload);
    }

    public void refreshSelectLast() {
        handler.post(() -> {
            reload();
            listView.setSelection(messages.size() - 1);
        });
    }

    public void refreshSeekTo(int position) {
        handler.post(() -> {
            reload();
            listView.setSelection(position);
        });
    }

    private void reload() {
        if (conversation == null) return;
        messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        for (EMMessage m : messages) {
            if (m.getStatus() == EMMessage.Status.INPROGRESS && itemClickListener != null) itemClickListener.onMessageInProgress(m);
        }
    }

    private View plainRow(EMMessage message) {
        TextView row = new TextView(getContext());
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        boolean received = message.direct() == EMMessage.Direct.RECEIVE;
        row.setGravity(received ? Gravity.START : Gravity.END);
        String text = EaseCommonUtils.getMessageDigest(message, getContext());
        EaseUser user = EaseUserUtils.getUserInfo(message.getFrom());
        if (showUserNick && received && user != null && user.getNickname() != null) text = user.getNickname() + "：" + text;
        if (message.getType() == EMMessage.Type.VIDEO) text += " " + DateUtils.toTime(((EMVideoMessageBody) message.getBody()).getDuration());
        if (message.getType() == EMMessage.Type.VOICE) text += " " + ((EMVoiceMessageBody) message.getBody()).getLength() + "\"";
        if (message.getStatus() == EMMessage.Status.FAIL) text += " ！";
        row.setText(text);
        EaseUI.EaseEmojiconInfoProvider emojicons = EaseUI.getInstance().getEmojiconInfoProvider();
        String expressionId = message.getStringAttribute("em_expression_id", null);
        if (emojicons != null && expressionId != null && message.getBooleanAttribute("em_is_big_expression", false)) {
            EaseEmojicon emojicon = emojicons.getEmojiconInfo(expressionId);
            if (emojicon != null) row.setCompoundDrawablesWithIntrinsicBounds(0, emojicon.getIcon(), 0, 0);
        }
        return row;
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return provider == null ? 1 : provider.getCustomChatRowTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return provider == null ? 0 : provider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter presenter =
                    provider == null ? null : provider.getCustomChatRow(message, position, this);
            // A message the provider does not draw gets a plain TextView here rather than EaseUI's
            // chat rows with avatar, bubble and status. convertView is ignored, so every row is
            // built again, unlike EaseUI's adapter, which reuses it.
            return presenter != null ? presenter.onCreateChatRow(getContext(), message, position, this) : plainRow(message);
        }
    }
}
