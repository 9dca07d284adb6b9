package com.qcloud.qclib.video

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

/**
 * 播放器皮肤：各项为资源 id，0 表示不改
 */
class VideoSkin(
    @ColorRes val titleColor: Int,
    @ColorRes val timeColor: Int,
    @DrawableRes val seekDrawable: Int,
    @ColorRes val bottomControlBackground: Int,
    @DrawableRes val enlargRecId: Int,
    @DrawableRes val shrinkRecId: Int
)
