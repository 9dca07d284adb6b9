/*
 * Shows a grid of images on the device that the user can pick from, grouped into folders. After
 * the read permission is granted, a background thread queries MediaStore and splitFolder builds an
 * "all" group plus one group per folder. The UI thread then shows the first group. The grid
 * adapter reads currFolder and selectedPhotos directly, so every change to either is followed by
 * notifyDataSetChanged. Picks, the Done button and a successful camera shot all end in
 * returnPhotos, which puts the paths under EXTRA_SELECTED_PHOTOS. getSelectedPhotos reads that key
 * on the caller's side. IntentBuilder writes the launch extras that onCreate reads back.
 */
package com.qcloud.qclib.imageselect.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qcloud.qclib.R
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.beans.FolderBean
import com.qcloud.qclib.imageselect.window.FolderPop
import java.io.File

/**
 * 相册多选：按文件夹浏览本机图片，点图片勾选或取消，最多选 maxChooseCount 张，点“完成”返回所选路径
 * （用 getSelectedPhotos 取出）；只能选一张时点图片即返回。给了 cameraFileDir 时第一格可拍照，拍好的图直接返回。
 * 返回键不带数据返回。
 */
class PhotoPickerActivity : AppCompatActivity() {

    /**
     * Holds the chosen paths in selection order. It starts from the paths passed in the intent and
     * is the list Done returns.
     */
    private val selectedPhotos = ArrayList<String>()
    private var maxChooseCount = 1
    /**
     * When this is non-null, the grid's first cell opens the camera and photos are saved into this
     * directory.
     */
    private var cameraFileDir: File? = null
    private var cameraFile: File? = null
    /**
     * The list is empty until loadPhotos finishes. After that, index 0 is always the "全部" group.
     */
    private var folders: List<FolderBean> = ArrayList()
    /**
     * This stays null until loading finishes. Until then the grid shows only the camera cell, if
     * there is one.
     */
    private var currFolder: FolderBean? = null
    /**
     * The folder popup is created on first use and reused after that.
     */
    private var mPop: FolderPop? = null

    private lateinit var tvFolder: TextView
    private lateinit var btnDone: TextView
    private val mAdapter = PhotoAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_picker)
        // A count of 0 or below becomes 1, which switches to single-pick mode: there are no check
        // marks and a tap returns at once.
        maxChooseCount = intent.getIntExtra(EXTRA_MAX_CHOOSE_COUNT, 1).coerceAtLeast(1)
        intent.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS)?.let { selectedPhotos.addAll(it) }
        cameraFileDir = intent.getStringExtra(EXTRA_CAMERA_FILE_DIR)?.let { File(it) }
        cameraFile = savedInstanceState?.getString(STATE_CAMERA_FILE)?.let { File(it) }
        val pauseOnScroll = intent.getBooleanExtra(EXTRA_PAUSE_ON_SCROLL, false)

        tvFolder = findViewById(R.id.tv_picker_folder)
        btnDone = findViewById(R.id.btn_picker_done)
        findViewById<View>(R.id.btn_picker_back).setOnClickListener { finish() }
        btnDone.setOnClickListener { returnPhotos(selectedPhotos) }
        tvFolder.setOnClickListener { showFolderPop() }

        val list = findViewById<RecyclerView>(R.id.list_photo)
        list.layoutManager = GridLayoutManager(this, SPAN_COUNT)
        list.adapter = mAdapter
        // While the grid is dragged or flinging, Glide requests for this activity are paused. They
        // resume when scrolling stops.
        if (pauseOnScroll) {
            list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        Glide.with(this@PhotoPickerActivity).resumeRequests()
                    } else {
                        Glide.with(this@PhotoPickerActivity).pauseRequests()
                    }
                }
            })
        }
        // Runs before any photos load, so the button shows 0 selected and starts disabled.
        refreshDone()

        if (ContextCompat.checkSelfPermission(this, readPermission()) == PackageManager.PERMISSION_GRANTED) {
            loadPhotos()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(readPermission()), REQUEST_PERMISSION)
        }
    }

    /**
     * API 33 and above use the media-images permission. Older versions use the storage read
     * permission.
     */
    private fun readPermission(): String =
        if (Build.VERSION.SDK_INT >= 33) "android.permission.READ_MEDIA_IMAGES" else Manifest.permission.READ_EXTERNAL_STORAGE

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadPhotos()
            } else {
                Toast.makeText(this, R.string.toast_no_album_permission, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * 在子线程读出本机图片（新的在前），分成“全部”和各文件夹后显示“全部”
     */
    private fun loadPhotos() {
        val resolver = contentResolver
        // The query runs off the UI thread and reads the file-path column, newest first by
        // DATE_ADDED. A null cursor gives an empty list.
        Thread {
            val images = ArrayList<String>()
            resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media.DATA),
                null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                val column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                while (cursor.moveToNext()) {
                    cursor.getString(column)?.let { images.add(it) }
                }
            }
            // splitFolder always returns the "全部" group first, even for no images, so result[0]
            // exists.
            val result = splitFolder(images)
            runOnUiThread {
                // When the activity is already finishing, the loaded result is dropped rather than
                // applied to the views.
                if (!isFinishing) {
                    folders = result
                    setFolder(result[0])
                }
            }
        }.start()
    }

    private fun showFolderPop() {
        // Nothing opens before the photos have loaded.
        if (folders.isEmpty()) return
        val pop = mPop ?: FolderPop(this).also { pop ->
            pop.setOnSelectListener(object : FolderPop.OnSelectListener {
                override fun onSelect(folder: FolderBean) {
                    setFolder(folder)
                }
            })
            mPop = pop
        }
        // The popup is given the current folder list on every open.
        pop.folders = folders
        pop.showAsDropDown(tvFolder)
    }

    private fun setFolder(folder: FolderBean) {
        currFolder = folder
        tvFolder.text = folder.name
        mAdapter.notifyDataSetChanged()
    }

    private fun refreshDone() {
        // The format string receives the selected count and the maximum. The button is enabled
        // only while something is selected.
        btnDone.text = getString(R.string.btn_picker_done, selectedPhotos.size, maxChooseCount)
        btnDone.isEnabled = selectedPhotos.isNotEmpty()
    }

    private fun onPhotoClick(path: String) {
        // In single-pick mode a tap returns that one path at once and ignores selectedPhotos.
        if (maxChooseCount == 1) {
            returnPhotos(arrayListOf(path))
            return
        }
        // A tap toggles the photo. Example with max 3 and 3 already selected: tapping a new photo
        // only shows the limit toast, while tapping a selected one removes it.
        if (selectedPhotos.contains(path)) {
            selectedPhotos.remove(path)
        } else if (selectedPhotos.size >= maxChooseCount) {
            Toast.makeText(this, getString(R.string.toast_max_choose_count, maxChooseCount), Toast.LENGTH_SHORT).show()
            return
        } else {
            selectedPhotos.add(path)
        }
        mAdapter.notifyDataSetChanged()
        refreshDone()
    }

    private fun takePhoto() {
        // Does nothing without a camera directory. In that case the adapter shows no camera cell
        // either.
        val dir = cameraFileDir ?: return
        dir.mkdirs()
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        cameraFile = file
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: Exception) {
            // The picker stays open after the toast.
            Toast.makeText(this, R.string.toast_no_camera, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState.putString(STATE_CAMERA_FILE, it.absolutePath) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful shot with a non-empty file returns, and it returns that single photo,
        // not the current selection. In every other case the user stays in the picker.
        if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            val file = cameraFile
            if (file != null && file.length() > 0) {
                returnPhotos(arrayListOf(file.absolutePath))
            }
        }
    }

    private fun returnPhotos(photos: ArrayList<String>) {
        // Returning an empty list is ignored, which matches the Done button being disabled when
        // nothing is selected.
        if (photos.isEmpty()) return
        // A copy is passed so that the intent does not share the live selection list.
        setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, ArrayList(photos)))
        finish()
    }

    private class PhotoHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivPhoto: ImageView = view.findViewById(R.id.iv_photo)
        val ivCheck: ImageView = view.findViewById(R.id.iv_photo_check)
    }

    private inner class PhotoAdapter : RecyclerView.Adapter<PhotoHolder>() {
        /**
         * This is recomputed on every access from cameraFileDir.
         */
        private val hasCamera get() = cameraFileDir != null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_of_photo, parent, false)
            // Each cell's height is a third of the screen width, which keeps cells roughly square
            // in the three-column grid.
            val size = parent.resources.displayMetrics.widthPixels / SPAN_COUNT
            view.layoutParams = view.layoutParams.apply { height = size }
            return PhotoHolder(view)
        }

        /**
         * The count is the images in the current folder plus one for the camera cell when it is
         * enabled.
         */
        override fun getItemCount(): Int = (currFolder?.images?.size ?: 0) + if (hasCamera) 1 else 0

        override fun onBindViewHolder(holder: PhotoHolder, position: Int) {
            if (hasCamera && position == 0) {
                holder.ivPhoto.setImageResource(R.drawable.icon_photo_camera)
                holder.ivCheck.visibility = View.GONE
                holder.itemView.setOnClickListener { takePhoto() }
                return
            }
            // The index shifts back by one when the camera cell takes position 0. For example,
            // position 1 shows images[0].
            val path = currFolder!!.images[position - if (hasCamera) 1 else 0]
            GlideUtil.loadImageForFile(this@PhotoPickerActivity, holder.ivPhoto, path, R.drawable.bmp_photo_default)
            // Check marks appear only when more than one photo may be chosen.
            holder.ivCheck.visibility = if (maxChooseCount > 1) View.VISIBLE else View.GONE
            holder.ivCheck.setImageResource(
                if (selectedPhotos.contains(path)) R.drawable.icon_photo_check_select else R.drawable.icon_photo_check_normal
            )
            holder.itemView.setOnClickListener { onPhotoClick(path) }
        }
    }

    /**
     * 打开相册多选页的 Intent
     */
    class IntentBuilder(context: Context) {
        private val intent = Intent(context, PhotoPickerActivity::class.java)

        /** 拍照的保存目录，null 时不能拍照 */
        fun cameraFileDir(dir: File?): IntentBuilder {
            // A null directory stores a null string, which onCreate reads back as "no camera".
            intent.putExtra(EXTRA_CAMERA_FILE_DIR, dir?.absolutePath)
            return this
        }

        /** 最多选几张 */
        fun maxChooseCount(count: Int): IntentBuilder {
            intent.putExtra(EXTRA_MAX_CHOOSE_COUNT, count)
            return this
        }

        /** 打开时已选中的图片 */
        fun selectedPhotos(photos: ArrayList<String>?): IntentBuilder {
            intent.putStringArrayListExtra(EXTRA_SELECTED_PHOTOS, photos ?: ArrayList())
            return this
        }

        /** 滑动时是否暂停加载图片 */
        fun pauseOnScroll(pause: Boolean): IntentBuilder {
            intent.putExtra(EXTRA_PAUSE_ON_SCROLL, pause)
            return this
        }

        /**
         * Returns the same Intent instance, so later setter calls still change it.
         */
        fun build(): Intent = intent
    }

    companion object {
        private const val EXTRA_CAMERA_FILE_DIR = "EXTRA_CAMERA_FILE_DIR"
        private const val EXTRA_MAX_CHOOSE_COUNT = "EXTRA_MAX_CHOOSE_COUNT"
        private const val EXTRA_SELECTED_PHOTOS = "EXTRA_SELECTED_PHOTOS"
        private const val EXTRA_PAUSE_ON_SCROLL = "EXTRA_PAUSE_ON_SCROLL"
        private const val STATE_CAMERA_FILE = "STATE_CAMERA_FILE"
        private const val REQUEST_PERMISSION = 2001
        private const val REQUEST_CAMERA = 2002
        /**
         * Used both as the grid's column count and to size each cell.
         */
        private const val SPAN_COUNT = 3

        /**
         * 取出所选图片的路径，没有时为空列表
         */
        @JvmStatic
        fun getSelectedPhotos(intent: Intent?): ArrayList<String> =
            intent?.getStringArrayListExtra(EXTRA_SELECTED_PHOTOS) ?: ArrayList()

        /**
         * 按图片所在文件夹分组，第一组“全部”含所有图片
         */
        @JvmStatic
        fun splitFolder(images: List<String>): List<FolderBean> {
            // "全部" gets a copy of every path. The other groups are keyed only by the parent
            // directory's name, in order of first appearance, so /a/Camera and /b/Camera merge
            // into one group. Example: ["/x/DCIM/a.jpg", "/y/Pics/b.jpg", "/x/DCIM/c.jpg"] gives
            // 全部(3), DCIM(a, c) and Pics(b).
            val all = FolderBean("全部", ArrayList(images))
            val byName = LinkedHashMap<String, FolderBean>()
            for (image in images) {
                // A path with no parent directory stays only in "全部".
                val name = File(image).parentFile?.name ?: continue
                byName.getOrPut(name) { FolderBean(name) }.addImage(image)
            }
            return listOf(all) + byName.values
        }
    }
}
