/*
 * Defines one fixed group of four big emoji, each with a drawable, a display name and an identity
 * code for lookup. getData returns the same shared instance as the data field.
 */
package com.vellario.chat.utils

import com.hyphenate.easeui.domain.EaseEmojicon
import com.hyphenate.easeui.domain.EaseEmojiconGroupEntity
import com.vellario.chat.R

/**
 * 表情菜单里的一组大表情，以 identityCode 找回
 */
object EmojiconExampleGroupData {
    @JvmField
    val data = EaseEmojiconGroupEntity(
        listOf(
            EaseEmojicon(R.mipmap.em_expression_smile, "微笑", "em1001"),
            EaseEmojicon(R.mipmap.em_expression_laugh, "大笑", "em1002"),
            EaseEmojicon(R.mipmap.em_expression_cry, "流泪", "em1003"),
            EaseEmojicon(R.mipmap.em_expression_bye, "再见", "em1004")
        )
    )

    fun getData() = data
}
