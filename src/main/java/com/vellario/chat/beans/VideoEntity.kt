/*
 * Plain mutable holder for one local video's id, title, path, duration and size; the ints default
 * to 0 and the text fields to null.
 */
package com.vellario.chat.beans

/**
 * 本机视频
 */
class VideoEntity {
    var id: Int = 0
    var title: String? = null
    var filePath: String? = null
    var duration: Int = 0       //时长（毫秒）
    var size: Int = 0           //大小（字节）
}
