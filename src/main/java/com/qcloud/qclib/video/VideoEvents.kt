/*
 * Mutable event holder. setType returns the same instance, so the type can be set in a chained
 * call.
 */
package com.qcloud.qclib.video

/**
 * 视频播放器之间经 EventBus 传递的事件：type 为事件码，obj、obj1 为附带的数据
 */
class VideoEvents {
    @JvmField
    var type: Int = 0
    var obj: Any? = null
    var obj1: Any? = null

    fun setType(type: Int): VideoEvents {
        this.type = type
        return this
    }
}
