/*
 * Stand-in for EaseUI (com.hyphenate.easeui.domain): how avatars are drawn (shape 1 round, 2 rounded
 * rectangle).
 */
package com.hyphenate.easeui.domain;

public class EaseAvatarOptions {
    private int avatarShape;

    public int getAvatarShape() {
        return avatarShape;
    }

    public void setAvatarShape(int avatarShape) {
        this.avatarShape = avatarShape;
    }
}
