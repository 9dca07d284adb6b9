package com.vellario.common.utils

import android.app.Activity
import android.content.Context
import android.media.ExifInterface
import android.os.Build
import android.provider.Settings
import android.util.Size
import android.view.Surface
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Collections
import java.util.Comparator

object CameraUtil {

    class CompareSizesByArea : Comparator<Size> {
        override fun compare(lhs: Size, rhs: Size): Int {
            // The product is taken as Long so that large areas cannot overflow Int. signum reduces
            // the difference to -1, 0 or 1.
            return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
        }
    }

    /**
     * Returns the smallest size that is at least the view size and matches aspectRatio within the
     * max bounds. Failing that, the largest matching size below the view. Failing both,
     * choices[0], so choices must not be empty.
     */
    fun chooseOptimalSize(
            choices: Array<Size>,
            textureViewWidth: Int,
            textureViewHeight: Int,
            maxWidth: Int,
            maxHeight: Int,
            aspectRatio: Size
    ): Size {

        val bigEnough = ArrayList<Size>()
        val notBigEnough = ArrayList<Size>()
        val w = aspectRatio.width
        val h = aspectRatio.height
        for (option in choices) {
            if (option.width <= maxWidth && option.height <= maxHeight &&
                    option.height == option.width * h / w) {
                if (option.width >= textureViewWidth && option.height >= textureViewHeight) {
                    bigEnough.add(option)
                } else {
                    notBigEnough.add(option)
                }
            }
        }

        return if (bigEnough.size > 0) {
            Collections.min(bigEnough, CompareSizesByArea())
        } else if (notBigEnough.size > 0) {
            Collections.max(notBigEnough, CompareSizesByArea())
        } else {
            choices[0]
        }
    }


    /**
     * Get cameraView preview picture rotation angle
     */
    fun getPreviewDegree(activity: Activity): Int {
        //获得手机的方向
        val rotation = activity.windowManager.defaultDisplay.rotation
        // Stays 0 if the display reports any other rotation value.
        var degree = 0
        //根据手机的方向计算相机预览画面应该选择的角度
        when (rotation) {
            Surface.ROTATION_0 -> degree = 90
            Surface.ROTATION_90 -> degree = 0
            Surface.ROTATION_180 -> degree = 270
            Surface.ROTATION_270 -> degree = 180
        }
        return degree
    }

    /**
     * Gets the angle of rotation of the captured picture
     */
    fun getPictureDegree(bytes: ByteArray): Int {
        // ExifInterface(InputStream) needs API 24 (N), so older releases parse the JPEG bytes by
        // hand.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val inputStream = ByteArrayInputStream(bytes)
            readPictureDegree(inputStream)
        } else {
            getNaturalOrientation(bytes)
        }
    }

    /**
     * Android 7.0+ 读取jpeg方向
     */
    fun readPictureDegree(stream: InputStream): Int {

        //Gets the angle based on the photo exif information
        var degree = 0
        // An unreadable stream and any orientation other than the three rotations, flips included,
        // give 0.
        try {
            //Gets the ExifInterface class definition from the JPEG file header of the picture
            val exifInterface = ExifInterface(stream)
            //Get the rotation angle
            val orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)
            //Round the rotation Angle
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> degree = 90
                ExifInterface.ORIENTATION_ROTATE_180 -> degree = 180
                ExifInterface.ORIENTATION_ROTATE_270 -> degree = 270
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return degree
    }

    /**
     * Walks the JPEG markers up to APP1 Exif and reads the orientation tag from the first IFD.
     * Null or malformed input gives 0.
     */
    fun getNaturalOrientation(jpeg: ByteArray?): Int {
        if (jpeg == null) {
            return 0
        }
        // Go to the Start Of Scan (SOS) marker.
        var pool = 0
        var len = 0
        var i = 0
        while (true) {
            // Check bounds against the array length.
            if (i + 3 < jpeg.size) {
                // Check the format is 0xff 0xXX 0xhi 0xlo
                if (jpeg[i++].toInt() and 0xff != 0xff) break
                val top = jpeg[i].toInt() and 0xff
                // Fill bytes are consumed one at a time, and the next pass reads this 0xff as the
                // marker start.
                if (top == 0xff) continue // Extra fills are skipped
                i++
                if (top == 0xd8 || top == 0x01) continue  // Markers without a length
                if (top == 0xd9 || top == 0xda) break  // End of image or start of scan
                // Get the length of this APP chunk
                len = pack(jpeg, i, 2, false)
                // The length counts its own two bytes, so a value below 2, or a chunk running past
                // the array, is malformed.
                if (len < 2 || i + len > jpeg.size) return 0  // Error in jpeg
                // Check for the Exif marker.
                if (top == 0xe1 && len >= 8 && pack(jpeg, i + 2, 4, false) == 0x45786966 && pack(jpeg, i + 6, 2, false) == 0) {
                    // pool points at the TIFF header after the 2 length bytes, "Exif" and two zero
                    // bytes. len becomes the bytes from there to the chunk end.
                    pool = i + 8
                    len -= 8
                    break
                }
                // Fail -> not APP 1 so skip the unknown chunk.
                i += len
            } else { // Exif not found
                pool = 0
                len = 0
                break
            }
        }
        // No Exif data block with orientation info.
        if (len <= 8) return 0
        // Orientation data found. EXIF data looks like "MM\0*" or "II*\0" that
        // determines the endian to use when reading the orientation.
        val littleEndian = when (pack(jpeg, pool, 4, false)) {
            0x4d4d002a -> false // Motorola
            0x49492a00 -> true // Intel
            else -> return 0

        }
        // Read the first offset pointing to the idx structure (which is almost
        // always 8, but just in case) and check the chunk is big enough.
        var offset = pack(jpeg, pool + 4, 4, littleEndian) + 2
        if (offset < 10 || offset > len) return 0
        // len now is the "header" length included in the chunk so bound within
        // those values.
        len -= offset
        // Read the idx count (ie the number of fields)
        var fields = pack(jpeg, pool + offset - 2, 2, littleEndian)
        // Make sure we won't run out of bounds with the partial chunk.
        while (fields-- > 0 && len >= 12) {
            // Orientation tag
            if (pack(jpeg, pool + offset, 2, littleEndian) == 0x0112) {
                // An entry holds tag(2), type(2), count(4) and value(4). A short value sits in the
                // first two value bytes.
                when (pack(jpeg, pool + offset + 8, 2, littleEndian)) {
                    3 // 180 rotation
                    -> return 180
                    6 // 90 clockwise
                    -> return 90
                    8 // 270 clockwise
                    -> return 270
                    else -> return 0
                }
            }
            // Stepping is bounded both by the entry count and by the bytes left in the chunk.
            offset += 12
            len -= 12
        }
        return 0
    }

    // Method to pack bytes for given length according to order.
    private fun pack(bytes: ByteArray, offset: Int, length: Int, littleEndian: Boolean): Int {
        var offset = offset
        var step = 1
        if (littleEndian) {
            offset += length - 1
            step = -1
        }
        var value = 0
        var length = length
        while (length-- > 0) {
            value = value shl 8 or (bytes[offset].toInt() and 0xff)
            offset += step
        }
        return value
    }

    /**
     * @param context 当前位置上下文
     * @return boolean 结果 true为开启了自动旋转   false为取消了自动旋转
     */
    fun isScreenAutoRotate(context: Context): Boolean {
        // A missing setting leaves 0 and reports auto-rotate as off.
        var `val` = 0
        try {
            `val` = Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
        }

        return `val` == 1
    }
}
