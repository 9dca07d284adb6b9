/*
 * Lets the user pick one image from device storage and hands its path back to the caller as a
 * result extra. At startup it checks that external storage is mounted and that the write-storage
 * permission is granted. A background thread then queries MediaStore for image paths, reverses
 * them so the newest come first, and groups them into folders by parent directory name. The first
 * folder holds every image and is shown in a three-column grid, and a dropdown switches between
 * folders. If permission is refused, a dialog offers the app settings, and onStart rescans once
 * the user returns.
 */
package com.vellario.common.ui.ocr.widget

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.vellario.common.R
import com.vellario.common.adapters.SelectPictureAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.ocr.viewmodel.impl.SelectPictureVMImpl
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.qcloud.qclib.imageselect.beans.FolderBean
import com.qcloud.qclib.imageselect.window.FolderPop
import com.qcloud.qclib.materialdesign.dialogs.MaterialDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.activity_select_picture.*

import java.io.File

class SelectPictureActivity : BaseActivity<SelectPictureVMImpl>() {

    /**
     * Set when the user leaves for the settings screen; onStart consumes it once so the image scan
     * is retried on return.
     */
    private var isToSettings: Boolean = false

    var mAdapter: SelectPictureAdapter? = null
    var mPop: FolderPop? = null
    /**
     * Replaced wholesale by the scan thread; index 0 is the all-images folder built by
     * splitFolder.
     */
    var folders: ArrayList<FolderBean> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_select_picture
    }

    override fun initViewModel(): Class<SelectPictureVMImpl>? {
        return SelectPictureVMImpl::class.java
    }

    /**
     * 初始化界面及数据
     */
    override fun initViewAndData() {
        initView()
        getImages()
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs on first launch, but the flag is false then, so only a return from
        // settings causes a second scan.
        if(isToSettings){
            isToSettings = false
            getImages()
        }
    }

    private fun initView(){
        toolbar.setOnBtnClickListener(object : CustomToolbar.OnBtnClickListener {

            override fun onBtnClick(view: View) {
                val intent = Intent()
                // An empty string tells the caller that no picture was chosen, the same as the
                // back key.
                intent.putExtra(SELECT_PICTURE, "")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
        tv_folder_name.setOnClickListener {
            // Folders stay empty until the scan thread finishes, so taps before then do nothing.
            if (!folders.isEmpty()) {
                // The popup is created on the first tap only and receives the folders list as it
                // is at that moment.
                if (mPop == null) {
                    mPop = FolderPop(this)
                    mPop?.folders = folders
                    mPop?.setOnSelectListener(object : FolderPop.OnSelectListener {
                        override fun onSelect(folder: FolderBean) {
                            setFolder(folder)
                        }
                    })
                }
                mPop?.showAsDropDown(tv_folder_name)
            }
        }
        initImageList()
    }

    private fun initImageList() {
        // Posted so it runs after layout, when list_picture.width is known; each cell gets a third
        // of it, so a 1080-pixel-wide list gives 360-pixel cells.
        list_picture.post(Runnable {
            list_picture.layoutManager = GridLayoutManager(this, 3)
            mAdapter = SelectPictureAdapter(this, list_picture.width / 3)
            list_picture?.adapter = mAdapter
            // Covers the case where the scan finished before this runnable ran, since setFolder
            // ignores calls made while mAdapter is still null.
            if (!folders.isEmpty()) {
                setFolder(folders[0])
            }
            mAdapter?.setOnItemClickListener { _, _, position, _ ->
                val image = mAdapter!!.mList[position]
                val intent = Intent()
                intent.putExtra(SELECT_PICTURE, image)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * 更新数据
     *
     * @param folder
     */
    fun setFolder(folder: FolderBean?) {
        // Returns quietly if the grid isn't built yet; initImageList then shows the first folder
        // once the adapter exists.
        if (folder == null || mAdapter == null) return
        tv_folder_name.text = folder.name
        // Jumps back to the top so a newly chosen folder doesn't open partway down the list.
        list_picture.scrollToPosition(0)
        mAdapter?.replaceList(folder.images!!)
    }

    /**
     * 开启子线程获取图片并分栏
     */
    private fun startGetImageThread(){
        /**
         * 线程开启
         */
        Thread(Runnable {
            //扫描图片
            val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val mContentResolver = contentResolver
            // Rows come sorted by DATE_ADDED ascending; only the DATA column, the file path, is
            // read below.
            val mCursor = mContentResolver.query(
                mImageUri,
                arrayOf(
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED,
                    MediaStore.Images.Media._ID
                ),
                null, null,
                MediaStore.Images.Media.DATE_ADDED
            )
            val images = ArrayList<String>()
            while (mCursor!!.moveToNext()) {
                // 获取图片的路径
                val path =
                    mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                images.add(path)
            }
            mCursor.close()
            // Reversed so the newest images come first.
            images.reverse()
            folders = splitFolder(images)
            // The adapter and views are touched only here on the main thread, not from the worker.
            runOnUiThread {
                kotlin.run {
                    if(!folders.isEmpty()){
                        setFolder(folders[0])
                    }
                }
            }
        }).start()
    }
    /**
     * 根据图片的路径来分栏
     * @param images
     */
    fun splitFolder(images:ArrayList<String>?): ArrayList<FolderBean> {
        val folders:ArrayList<FolderBean> = ArrayList()
        // The first entry holds the whole list under the label 全部; each image is then also placed
        // in the folder named after its parent directory, so it appears in two folders.
        val folderBean = FolderBean("全部", images!!)
        folders.add(folderBean)
        if (!images.isEmpty()) {
            for (i in images.indices) {
                val image = images[i]
                val name = getFolderName(image)
                if (StringUtil.isNotBlank(name)) {
                    // Folders are matched by directory name alone, so two different directories
                    // that share a last name end up in one folder.
                    var folder: FolderBean? = getFolder(name, folders)
                    if (folder != null) {
                        folder.addImage(image)
                    } else {
                        folder = FolderBean(name)
                        folder.addImage(image)
                        folders.add(folder)
                    }
                }
            }
        }
        return folders
    }

    /**
     * 根据路径获取父文件夹名称
     *
     * @param path
     * @return
     */
    private fun getFolderName(path: String): String {
        if (StringUtil.isNotBlank(path)) {
            // For "/storage/emulated/0/DCIM/Camera/a.jpg" the parts end in "DCIM", "Camera",
            // "a.jpg", so the second-last, "Camera", is returned. A bare "a.jpg" gives one part
            // and returns "".
            val ary = path.split(File.separator.toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            if (ary.size >= 2) {
                return ary[ary.size - 2]
            }
        }
        return ""
    }

    /**
     * 检查是否已存在相同的相册
     *
     * @param name    相册名称
     * @param folders 相册集合
     * @return
     */
    private fun getFolder(name: String, folders: List<FolderBean>?): FolderBean? {
        if (folders != null && !folders.isEmpty()) {
            for (i in folders.indices) {
                val folder = folders[i]
                if (name == folder.name) {
                    return folder
                }
            }
        }
        return null
    }

    /**
     * 获取所有图片
     */
    private fun getImages() {
        // Without mounted storage no scan runs; only a toast is shown.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            QToast.show(this, "没有图片")
            return
        }
        // When permission is already granted the scan starts at once; otherwise the answer arrives
        // in onRequestPermissionsResult under CODE_FOR_WRITE_PERMISSION.
        if (ContextCompat.checkSelfPermission(
                application,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startGetImageThread()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                CODE_FOR_WRITE_PERMISSION
            )
        }
    }


    private fun showExceptionDialog() {
        MaterialDialog.Builder(this)
            .titleColorRes(R.color.colorTitle)
            .contentColorRes( R.color.colorSubTitle)
            .title(R.string.tip_title)
            .content("该相册需要赋予访问存储的权限，请到“设置”>“应用”>“权限”中配置权限。")
            .negativeText("取消")
            .onNegative { _, _ -> finish() }
            .positiveText("确定")
            .onPositive { _, _ ->
                startAppSettings()
                // Lets onStart rescan when the user comes back from settings.
                isToSettings = true
            }
            .show()
    }
    /**
     * 开启设置应用权限
     */
    private fun startAppSettings() {
        val intent =
            Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package: URI opens the details page of this app.
        intent.data = Uri.parse("package:$packageName")
        startActivity(intent)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode === CODE_FOR_WRITE_PERMISSION) {
            // An empty grantResults, as when the request is interrupted, is treated as a denial
            // and shows the dialog.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGetImageThread()
            } else {
                showExceptionDialog()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the down event of the back key is handled; returning true skips the default back
        // handling, so the caller gets RESULT_OK with an empty string rather than a cancel.
        return if (keyCode === KeyEvent.KEYCODE_BACK && event != null && event.action === KeyEvent.ACTION_DOWN) {
            val intent = Intent()
            intent.putExtra(SELECT_PICTURE, "")
            setResult(Activity.RESULT_OK, intent)
            finish()
            true
        } else super.onKeyDown(keyCode, event)

    }

    companion object {
        const val SELECT_PICTURE = "SELECT_PICTURE"
        /**
         * Matched in onRequestPermissionsResult to recognise this activity's own permission
         * request.
         */
        private const val CODE_FOR_WRITE_PERMISSION = 234
        /**
         * The caller reads the chosen path under SELECT_PICTURE in its onActivityResult for the
         * given requestCode.
         */
        fun openActivity(activity: AppCompatActivity,requestCode: Int) {
            val intent = Intent(activity,SelectPictureActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }


}
