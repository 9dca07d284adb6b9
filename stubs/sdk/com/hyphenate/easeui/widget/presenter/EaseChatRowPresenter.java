/*
 * Stand-in for EaseUI (com.hyphenate.easeui.widget.presenter): makes the row that shows one message.
 */
package com.hyphenate.easeui.widget.presenter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.chat.EMMessage;

public abstract class EaseChatRowPresenter {
    public abstract View onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter);
}
