/*
 * Runs a screen with no UI that performs one pick. Depending on EXTRA_MODE it launches the system
 * camera into a cache file, or the gallery, whose content Uri is then copied into the cache. When
 * EXTRA_CROP is set, the image is turned upright, cut to a centered square and optionally scaled
 * down. The final path goes back to the caller in a one-element list. cameraFile is kept across
 * recreation so that a camera result arriving after a restart can still be found. Every failure
 * shows a toast and finishes without setting a result.
 */
package com.qcloud.qclib.imageselect.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.qcloud.qclib.R
import com.qcloud.qclib.imageselect.utils.ImageSelectUtil
import com.qcloud.qclib.utils.ImageUtil
import java.io.File
import java.io.FileOutputStream
import kotlin.math.min

/**
 * ImageSelectUtil 打开的无界面页：调起相机或系统相册取一张图，需要时裁剪，
 * 把路径放在 "select_result" 里返回；取消或失败时不带数据返回
 */
class ImageSelectActivity : AppCompatActivity() {

    /**
     * Holds the file the camera is told to write into. It is saved in onSaveInstanceState and
     * restored in onCreate.
     */
    private var cameraFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cameraFile = savedInstanceState?.getString(KEY_CAMERA_FILE)?.let { File(it) }
        // Only the first creation launches the camera or the gallery. After recreation, the result
        // of the launch already in progress arrives in onActivityResult instead of opening a
        // second picker.
        if (savedInstanceState == null) {
            // A missing mode extra defaults to the camera.
            if (intent.getIntExtra(EXTRA_MODE, MODE_CAMERA) == MODE_CAMERA) openCamera() else openAlbum()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString(KEY_CAMERA_FILE, it.absolutePath) }
    }

    private fun openCamera() {
        val file = newCacheFile("camera")
        cameraFile = file
        // The camera app writes into this content Uri for the cache file. The grant flags let it
        // read and write that Uri.
        val uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: SecurityException) {
            // 应用声明了相机权限却未授予时，系统相机也要先授权
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_PERMISSION)
        } catch (e: Exception) {
            // This runs when, for example, no app can handle the capture intent.
            fail(R.string.toast_no_camera)
        }
    }

    private fun openAlbum() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        try {
            startActivityForResult(intent, REQUEST_ALBUM)
        } catch (e: Exception) {
            fail(R.string.toast_no_album)
        }
    }

    /**
     * On a grant, openCamera runs again and creates a fresh cache file. On a denial, the screen
     * shows a toast and finishes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                fail(R.string.toast_no_camera_permission)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            // On cancel, the cache file created for the camera is removed. In album mode
            // cameraFile is null, so nothing is deleted. No result is set, so the caller receives
            // a cancel with null data.
            cameraFile?.delete()
            finish()
            return
        }
        val path = when (requestCode) {
            // A camera can report success without writing anything. An empty or missing file
            // counts as a failure.
            REQUEST_CAMERA -> cameraFile?.takeIf { it.length() > 0 }?.absolutePath
            REQUEST_ALBUM -> data?.data?.let { copyToCache(it) }
            else -> null
        }
        if (path == null) {
            fail(R.string.toast_select_picture_failure)
            return
        }
        val result = if (intent.getBooleanExtra(EXTRA_CROP, false)) {
            // With a crop width of 0, crop keeps the full square. If crop returns null, the return
            // inside run leaves onActivityResult before any result is set.
            crop(path, intent.getIntExtra(EXTRA_CROP_WIDTH, 0)) ?: run {
                fail(R.string.toast_select_picture_failure)
                return
            }
        } else {
            path
        }
        // Even a single path is wrapped in an ArrayList under SELECT_RESULT, which matches what
        // ImageSelectUtil documents to callers.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(ImageSelectUtil.SELECT_RESULT, arrayListOf(result)))
        finish()
    }

    /**
     * 相册返回的 content Uri 复制成缓存里的文件
     */
    private fun copyToCache(uri: Uri): String? = try {
        val file = newCacheFile("album")
        contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { input.copyTo(it) }
        }
        if (file.length() > 0) file.absolutePath else null
    } catch (e: Exception) {
        null
    }

    /**
     * 按拍摄方向转正后，取中间最大的正方形，宽度大于 width（>0）时缩到 width
     */
    private fun crop(path: String, width: Int): String? {
        var bitmap = BitmapFactory.decodeFile(path) ?: return null
        // The orientation is read from the file's EXIF data. Only the three plain rotations are
        // handled. Flipped or transposed orientations are treated as 0.
        val degree = when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
        // The rotation happens before the crop, so the square is taken from the upright picture.
        if (degree != 0) bitmap = ImageUtil.rotateBitmapByDegree(bitmap, degree)
        val size = min(bitmap.width, bitmap.height)
        var square = Bitmap.createBitmap(bitmap, (bitmap.width - size) / 2, (bitmap.height - size) / 2, size, size)
        // Example: a 4000x3000 bitmap gives size 3000 and offsets (500, 0). With width 600 it is
        // scaled to 600x600. A width of 0, or 3000 and above, leaves it at 3000x3000.
        if (width in 1 until size) square = Bitmap.createScaledBitmap(square, width, width, true)
        val file = newCacheFile("crop")
        // The square is written as JPEG at quality 90 into a new "crop" cache file. The source
        // file stays in place.
        FileOutputStream(file).use { square.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return file.absolutePath
    }

    private fun newCacheFile(prefix: String): File {
        val dir = File(cacheDir, "image_select")
        dir.mkdirs()
        // Every file goes into cacheDir/image_select, named by prefix plus the current millisecond
        // time.
        return File(dir, "${prefix}_${System.currentTimeMillis()}.jpg")
    }

    private fun fail(msgRes: Int) {
        Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show()
        // Finishing without setResult means the caller receives a cancel.
        finish()
    }

    /**
     * The public EXTRA and MODE keys are what ImageSelectUtil writes into the launch intent. The
     * request codes are used only within this activity.
     */
    companion object {
        const val EXTRA_MODE = "SELECT_MODE"
        const val EXTRA_CROP = "SELECT_CROP"
        const val EXTRA_CROP_WIDTH = "SELECT_CROP_WIDTH"
        const val MODE_CAMERA = 0
        const val MODE_ALBUM = 1
        private const val KEY_CAMERA_FILE = "CAMERA_FILE"
        private const val REQUEST_CAMERA = 1001
        private const val REQUEST_ALBUM = 1002
        private const val REQUEST_PERMISSION = 1003
    }
}
