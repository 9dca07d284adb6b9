/*
 * Previews a captured photo and lets the user keep it or discard it. openActivity starts this
 * screen for a result, passing the file path under FILE_PATH, and initViewAndData loads that file
 * into the image view. Retake deletes the file and closes the screen. Use picture sends the same
 * path back under FILE_PATH with RESULT_OK.
 */
package com.vellario.common.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.activity.viewmodel.impl.WaterCameraResultVMImpl
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.utils.FileUtil

/**
 * 水印相机预览页
 */
class WaterCameraResultActivity : BaseActivity<WaterCameraResultVMImpl>(){

    /**
     * 文件地址
     */
    var filePath: String? = null

    override fun getLayoutId(): Int = R.layout.activity_watermark_camera_result
    override fun initViewModel(): Class<WaterCameraResultVMImpl> {
        return WaterCameraResultVMImpl::class.java
    }

    /**
     * 屏幕全屏
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // The fullscreen flag is set on the window before super.onCreate runs, so it is already in
        // place during the base class setup.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    /**
     * Retake finishes without calling setResult, so the caller gets RESULT_CANCELED and should not
     * expect the file to still be on disk.
     */
    override fun initViewAndData() {
        //文件地址
        filePath = intent.getStringExtra("FILE_PATH")
        //加载图片
        GlideUtil.loadImageForFile(this, findViewById<AppCompatImageView>(R.id.iv_picture), filePath, R.mipmap.bmp_picture)
        //重拍
        findViewById<AppCompatTextView>(R.id.btn_remake).setOnClickListener {
            //删除原图
            FileUtil.deleteFile(filePath ?: "")
            //关闭页面
            finish()
        }
        //使用图片
        findViewById<AppCompatTextView>(R.id.btn_use_picture).setOnClickListener {
            // The result carries the path unchanged. The caller reads FILE_PATH from the returned
            // intent only when the result code is RESULT_OK.
            val intent = Intent()
            intent.putExtra("FILE_PATH", filePath)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    /**
     * The key FILE_PATH is used both for the input extra and for the returned result, so the two
     * must stay in sync. Callers check for request code CHECK_WATER_PICTURE in onActivityResult.
     */
    companion object {

        /**
         * 用于检测水印图片页面的请求码
         */
        const val CHECK_WATER_PICTURE = 2399

        /**
         * 打开图片预览页
         */
        fun openActivity(activity: Activity, filePath: String?) {
            val intent = Intent(activity, WaterCameraResultActivity::class.java)
            intent.putExtra("FILE_PATH", filePath)
            activity.startActivityForResult(intent, CHECK_WATER_PICTURE)
        }
    }
}
