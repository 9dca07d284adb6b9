/*
 * Stand-in for EaseUI (com.hyphenate.easeui.widget.emojicon): the big expressions the app adds, in a
 * row; a tap hands the expression to the listener (the input menu).
 */
package com.hyphenate.easeui.widget.emojicon;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hyphenate.easeui.domain.EaseEmojicon;
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity;

public class EaseEmojiconMenu extends LinearLayout {
    /**
     * EaseUI's listener also has onDeleteImageClicked for a delete key; this stub has no delete
     * key and offers only the expression click.
     */
    public interface EaseEmojiconMenuListener {
        void onExpressionClicked(EaseEmojicon emojicon);
    }

    private EaseEmojiconMenuListener listener;

    public EaseEmojiconMenu(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }

    public void addEmojiconGroup(EaseEmojiconGroupEntity group) {
        for (EaseEmojicon emojicon : group.getEmojiconList()) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(emojicon.getIcon());
            view.setContentDescription(emojicon.getName());
            view.setOnClickListener(v -> {
                if (listener != null) listener.onExpressionClicked(emojicon);
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
