/*
 * Lays out and produces watermarked photos: it places two watermark overlays inside a container to
 * match a camera angle, rotates bitmaps with a Matrix, and merges a photo with a watermark bitmap
 * onto a canvas. It also writes the result to external storage as a JPEG through a lazily run
 * Observable and asks the media scanner to index the saved file. The object keeps no state, but
 * several methods take ownership of the bitmaps passed in. mergeWaterMarkBitmap, the save
 * Observable and rotateBitmapByDegree recycle their inputs, so callers must not reuse those inputs
 * afterwards. A typical order is merge, then saveBitmap, then updataSystemGallery with the emitted
 * path.
 */
package com.vellario.common.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider

import com.qcloud.qclib.utils.OSUtil

import io.reactivex.Observable

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import timber.log.Timber

/**
 * @description	添加水印工具
 */
object WaterMarkUtil {
    /**
     * Reads the measured width and height of the views, so it is only meaningful after layout has
     * run; before that the sizes are 0 and only the margins take effect. An angle other than 0,
     * 90, 180 or 270 leaves both overlays untouched.
     */
    fun rotationWaterMark(groupLayout:ConstraintLayout,topMarkLayout:ConstraintLayout,downMarkLayout:ConstraintLayout, angle: Int, margin: Int) {
        when (angle) {
            0 -> {
                //相机正常拍照
                topMarkLayout.rotation = 0f
                topMarkLayout.x = margin.toFloat()
                topMarkLayout.y = margin.toFloat()
                // Pins the lower overlay to the bottom-right corner: with a 1080x1920 group, a
                // 400x100 overlay and a margin of 20, x = 1080-400-20 = 660 and y = 1920-100-20 =
                // 1800.
                val downTop = groupLayout.height - downMarkLayout.height - margin
                val downLeft = groupLayout.width - downMarkLayout.width - margin
                downMarkLayout.rotation = 0f
                downMarkLayout.x = downLeft.toFloat()
                downMarkLayout.y = downTop.toFloat()
            }
            90 -> {
                //相机预览逆时针方向旋转90度
                val topLeft = margin
                val topTop = groupLayout.height - margin
                topMarkLayout.rotation = -90f
                topMarkLayout.x = topLeft.toFloat()
                topMarkLayout.y = topTop.toFloat()
                // After a quarter turn the overlay's height spans horizontally and its width spans
                // vertically, so the two are swapped: with the same numbers, x = 1080-100-20 = 960
                // and y = 400+20 = 420.
                val downLeft = groupLayout.width - downMarkLayout.height - margin
                val downTop = downMarkLayout.width + margin
                downMarkLayout.rotation = -90f
                downMarkLayout.x = downLeft.toFloat()
                downMarkLayout.y = downTop.toFloat()
            }
            180 -> {
                //相机预览逆时针旋转180
                val topLeft = groupLayout.width - margin
                val topTop = groupLayout.height - margin
                topMarkLayout.rotation = 180f
                topMarkLayout.x = topLeft.toFloat()
                topMarkLayout.y = topTop.toFloat()
                val downLeft = downMarkLayout.width + margin
                val downTop = downMarkLayout.height + margin
                downMarkLayout.rotation = 180f
                downMarkLayout.x = downLeft.toFloat()
                downMarkLayout.y = downTop.toFloat()
            }
            270 -> {
                //相机预览顺时针旋转90度
                val topLeft = groupLayout.width - margin
                val topTop = margin
                topMarkLayout.rotation = 90f
                topMarkLayout.x = topLeft.toFloat()
                topMarkLayout.y = topTop.toFloat()
                val downLeft = downMarkLayout.height + margin
                val downTop = groupLayout.height - downMarkLayout.width - margin
                downMarkLayout.rotation = 90f
                downMarkLayout.x = downLeft.toFloat()
                downMarkLayout.y = downTop.toFloat()
            }
        }
    }

    /**
     * Allocates an empty ARGB_8888 bitmap the same size as the photo, which can be passed to
     * mergeWaterMarkBitmap as its drawing target; it returns null for a missing or recycled input
     * or when memory runs out.
     */
    fun applyMemory(backBitmap: Bitmap?): Bitmap? {
        try {
            if (backBitmap == null || backBitmap.isRecycled) {
                return null
            }
            val width = backBitmap.width
            val height = backBitmap.height
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            Timber.e("outOfMemory = ${e.message}")
            return null
        }

    }

    /**
     * 合并照片+水印
     */
    fun mergeWaterMarkBitmap(backBitmap: Bitmap?, markBitmap: Bitmap?, applyBitmap: Bitmap?):
            Bitmap? {
        Timber.e("backBitmap = ${backBitmap?.isRecycled}, markBitmap = ${markBitmap?.isRecycled}, applyBitmap = ${applyBitmap?.isRecycled}")
        // The inputs are checked before any allocation, so on this early return nothing is
        // recycled.
        if (backBitmap == null || backBitmap.isRecycled || markBitmap == null || markBitmap.isRecycled) {
            return null
        }
        val width = backBitmap.width
        val height = backBitmap.height
        var retApplyBitmap = applyBitmap
        // Reuses the caller's target only if it is still usable; otherwise it allocates one sized
        // to the photo.
        if (retApplyBitmap == null || retApplyBitmap.isRecycled) {
            try {
                retApplyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            } catch (e: OutOfMemoryError) {
                Timber.e("outOfMemory = ${e.message}")
                retApplyBitmap = null
            }
        }
        // An allocation failure returns here, before the finally block, so both inputs stay alive
        // in this case.
        if (retApplyBitmap == null) {
            return null
        }
        try {
            //创建画布、绘制图
            val canvas = Canvas(retApplyBitmap)
            canvas.drawBitmap(backBitmap, 0f, 0f, null)
            // A null source rect with a full-size destination stretches the whole watermark over
            // the photo, whatever the watermark's own size is.
            canvas.drawBitmap(markBitmap,null, RectF(0f, 0f, width.toFloat(), height.toFloat()),null)
            canvas.save()
            canvas.restore()
        } catch (e: Exception) {
            Timber.e("e = ${e.message}")
            e.printStackTrace()
        } finally {
            // Both inputs are recycled once drawing is attempted, even if it threw, so callers
            // must treat them as consumed.
            backBitmap.recycle()
            markBitmap.recycle()
        }
        return retApplyBitmap
    }

    /**
     * 按一定角度旋转照片
     */
    fun rotationBitmap(source: Bitmap?, degree: Int): Bitmap? {
        if (source == null || source.isRecycled){
            return null
        }

        // A value of 270 maps to -90, which is the same orientation. Any value not listed maps to
        // 0, so the result is an unrotated copy; the source is never recycled here.
        val rotationDegree = when (degree) {
            90 -> 90
            180 -> 180
            270 -> -90
            else -> 0
        }
        val matrix = Matrix()
        matrix.postRotate(rotationDegree.toFloat())
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * 前置摄像头照片按角度旋转补正，90度和270度时原样返回。
     */
    fun rotationFaceCameraBitmapByFront(source: Bitmap?, degree: Int): Bitmap? {
        if (source == null || source.isRecycled){
            return null
        }

        // For 0 it rotates -180, a half turn like 180. For 90 and 270 the same source object comes
        // back, not a copy, so recycling the result also recycles the input.
        val rotationDegree = when (degree) {
            0 -> -180
            90, 270 -> return source
            180 -> 180
            else -> 0
        }
        val matrix = Matrix()
        matrix.postRotate(rotationDegree.toFloat())
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * 人脸相机照片旋转补正，角度为360的整数倍时，部分系统版本（非vivo、oppo）需旋转180度。
     */
    fun rotationFaceCameraBitmap(source: Bitmap?, degree: Int): Bitmap? {
        if (source == null || source.isRecycled){
            return null
        }
        var rotationDegree = degree
        // Any multiple of 360, such as 0 or 720, becomes -180 only when SDK_INT is exactly 27 and
        // both OSUtil checks report false, and 0 otherwise. A degree such as 90 is applied as
        // given.
        if (rotationDegree % 360 == 0) {
            rotationDegree = if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT < 28
                    && !OSUtil.isVivo() && !OSUtil.isOppo()) {
                -180
            } else {
                0
            }
        }

        val matrix = Matrix()
        matrix.postRotate(rotationDegree.toFloat())
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * Returns null without writing anything when external storage is not mounted. Otherwise it
     * prepares the folder and hands back an Observable that writes the file only when subscribed.
     */
    fun saveBitmap(bitmap: Bitmap, fileName: String): Observable<String>? {
        //文件保存
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }

        val dirPath = Environment.getExternalStorageDirectory().absolutePath + "//vellario/waterPhoto"
        val dirTroubleFile = File(dirPath)
        if (!dirTroubleFile.exists()) {
            dirTroubleFile.mkdirs()
        }

        val imgFile = File(dirTroubleFile, fileName)
        // Any existing file with the same name is removed first, so a repeated name replaces the
        // earlier photo.
        if (imgFile.exists()) {
            imgFile.delete()
        }

        return createSaveBitmapThread(imgFile, bitmap)
    }

    /**
     * Observable.create runs this block on whatever scheduler the caller subscribes on, and it
     * runs again for each new subscription.
     */
    private fun createSaveBitmapThread(imgFile: File, bitmap: Bitmap): Observable<String> {
        return Observable.create { subscribe ->
            try {
                val imgFilePath = imgFile.absolutePath
                val outStream = FileOutputStream(imgFile, false)

                try {
                    // Writes a JPEG at quality 100. The stream is closed in the finally block even
                    // when compressing or flushing throws.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                    outStream.flush()
                } finally {
                    outStream.close()
                }
                // The path is emitted before the bitmap is recycled, so the bitmap cannot be used
                // afterwards. An IOException skips both the emission and the recycle and goes to
                // onError.
                subscribe.onNext(imgFilePath)
                if (!bitmap.isRecycled) {
                    bitmap.recycle()
                }
                subscribe.onComplete()
            } catch (e: IOException) {
                subscribe.onError(e)
            }
        }
    }

    /**
     * 刷新媒体库
     */
    fun updataSystemGallery(context: Context, imgFilePath: String) {
        // Uses two indexing routes for the same file: the scan broadcast with a file URI, and then
        // a direct MediaScannerConnection scan of the raw path.
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val fileUri = getUriFromFile(context, File(imgFilePath))
        // From API 24 the URI is a FileProvider content URI, so read permission is granted on the
        // intent.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        intent.data = fileUri
        context.sendBroadcast(intent)

        scannerByMedia(context, imgFilePath)
    }

    private fun scannerByMedia(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException if the file lies outside the
     * paths configured for that authority.
     */
    private fun getUriFromFile(context: Context, file: File?): Uri? {
        var imageUri: Uri? = null
        if (file == null) {
            return null
        }
        if (Build.VERSION.SDK_INT >= 24) {
            imageUri = FileProvider.getUriForFile(context, "com.vellario.tms.fileprovider", file)
        } else {
            imageUri = Uri.fromFile(file)
        }
        return imageUri
    }

    /**
     * 旋转对应的图片
     *
     * @param bm     所要转换的bitmap
     * @param degree 所要旋转的角度
     * @return 旋转角度后的bitmap
     */
    fun rotateBitmapByDegree(bm: Bitmap, degree: Int): Bitmap? {
        // On success the input is recycled and only the rotated copy remains. If allocation fails
        // with OutOfMemoryError, the original is returned unchanged. The identity check keeps bm
        // alive when createBitmap hands back the same object.
        var bitmap: Bitmap? = null
        val m = Matrix()
        m.postRotate(degree.toFloat())
        try {
            bitmap = Bitmap.createBitmap(bm, 0, 0, bm.width, bm.height, m, true)
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }

        if (bitmap == null) {
            bitmap = bm
        }
        if (bm !== bitmap) {
            bm.recycle()
        }
        return bitmap
    }
}
