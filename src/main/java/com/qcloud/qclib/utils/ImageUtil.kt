/*
 * Compresses images into JPEG bytes under a size limit and rotates bitmaps.
 */
package com.qcloud.qclib.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * 图片工具
 */
object ImageUtil {

    /**
     * 读入图片并压缩成不超过 maxSize KB 的 JPEG 字节
     */
    @JvmStatic
    fun compressBitmap(path: String, maxSize: Int): ByteArray {
        // The image is decoded at full size; a path that cannot be decoded throws IOException.
        val bitmap = BitmapFactory.decodeFile(path) ?: throw IOException("无法读取图片：$path")
        val out = ByteArrayOutputStream()
        var quality = 100
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        // Quality steps down from 100 by 10 and stops at 10, so the result can still exceed
        // maxSize. Size is counted in whole KB, so 205000 bytes counts as 200 and passes a limit
        // of 200.
        while (out.size() / 1024 > maxSize && quality > 10) {
            out.reset()
            quality -= 10
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
        }
        return out.toByteArray()
    }

    /**
     * 把图片旋转 degree 度
     */
    @JvmStatic
    fun rotateBitmapByDegree(bitmap: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // With filter set to true, pixels are smoothed when the image is rotated.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
