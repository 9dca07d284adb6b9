/*
 * Stand-in for EaseUI (com.hyphenate.easeui.widget): the chat's input bar. Typed text goes out with
 * 发送, 按住说话 is handed to the app (voice), 表情 opens the big expressions and + the app's extra
 * items. The texts are the kit's own.
 */
package com.hyphenate.easeui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;
import com.hyphenate.easeui.widget.emojicon.EaseEmojiconMenu;

import java.util.List;

public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        void onBigExpressionClicked(EaseEmojicon emojicon);

        void onTyping(CharSequence s, int start, int before, int count);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    private final EditText editText;
    private final EaseChatExtendMenu extendMenu;
    private final EaseEmojiconMenu emojiconMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        editText = new EditText(context);
        editText.setId(com.hyphenate.easeui.R.id.et_sendmessage);
        bar.addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        // All four buttons are shown at once in this stub, while EaseUI switches between text and
        // voice modes and shows send only while there is text to send.
        Button speak = button(bar, "按住说话");
        Button face = button(bar, "表情");
        Button more = button(bar, "+");
        Button send = button(bar, "发送");
        addView(bar);
        extendMenu = new EaseChatExtendMenu(context);
        emojiconMenu = new EaseEmojiconMenu(context);
        addView(extendMenu);
        addView(emojiconMenu);
        hideExtendMenuContainer();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) listener.onTyping(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        send.setOnClickListener(v -> {
            String text = editText.getText().toString();
            if (text.isEmpty()) return;
            editText.setText("");
            if (listener != null) listener.onSendMessage(text);
        });
        speak.setOnTouchListener((v, event) -> listener != null && listener.onPressToSpeakBtnTouch(v, event));
        more.setOnClickListener(v -> toggle(extendMenu, emojiconMenu));
        face.setOnClickListener(v -> toggle(emojiconMenu, extendMenu));
        emojiconMenu.setEmojiconMenuListener(emojicon -> {
            if (listener != null) listener.onBigExpressionClicked(emojicon);
        });
    }

    private Button button(LinearLayout bar, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        bar.addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return button;
    }

    private void toggle(View show, View hide) {
        hide.setVisibility(GONE);
        show.setVisibility(show.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    /** Adds the given expression groups to the emojicon menu (null: none). */
    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList) {
        // A null list adds nothing in this stub, unlike EaseUI, which loads its default emoji
        // group when given null.
        if (emojiconGroupList == null) return;
        for (EaseEmojiconGroupEntity group : emojiconGroupList) emojiconMenu.addEmojiconGroup(group);
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public EaseEmojiconMenu getEmojiconMenu() {
        return emojiconMenu;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId, EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(nameRes, drawableRes, itemId, listener);
    }

    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(GONE);
        emojiconMenu.setVisibility(GONE);
    }
}
