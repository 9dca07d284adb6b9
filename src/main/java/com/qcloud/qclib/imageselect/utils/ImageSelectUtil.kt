/*
 * Starts ImageSelectActivity for one camera shot or one gallery pick. Both public entry points
 * share the start helper, which packs the mode, the crop flag and the crop width into the extras
 * that activity reads.
 */
package com.qcloud.qclib.imageselect.utils

import android.app.Activity
import android.content.Intent
import com.qcloud.qclib.imageselect.ui.ImageSelectActivity

/**
 * 拍照或从相册选一张图，可裁剪。结果回到调用页的 onActivityResult(requestCode)：
 * data 的 "select_result"（ArrayList<String>）里是图片路径；取消时 data 为 null。
 */
object ImageSelectUtil {

    /** 结果的 extra 名 */
    const val SELECT_RESULT = "select_result"

    /** 圆形头像裁剪：取图片中间最大的正方形，缩放到裁剪宽度（圆形由显示时处理） */
    const val CIRCLE_TYPE = 1

    /**
     * 拍照；isCrop 为 true 时按 cropType 裁剪（现只有 CIRCLE_TYPE），cropWidth 为裁剪后的宽度（px，0 为不缩放）
     */
    @JvmStatic
    @JvmOverloads
    fun startCamera(activity: Activity, requestCode: Int, isCrop: Boolean = false, cropType: Int = CIRCLE_TYPE, cropWidth: Int = 0) {
        start(activity, requestCode, ImageSelectActivity.MODE_CAMERA, isCrop, cropWidth)
    }

    /**
     * 从相册选一张；裁剪同 startCamera
     */
    @JvmStatic
    @JvmOverloads
    fun openPhoto(activity: Activity, requestCode: Int, isCrop: Boolean = false, cropType: Int = CIRCLE_TYPE, cropWidth: Int = 0) {
        start(activity, requestCode, ImageSelectActivity.MODE_ALBUM, isCrop, cropWidth)
    }

    /**
     * The result returns to this activity's onActivityResult with the given requestCode. A
     * cropWidth of 0 crops to the full centered square without scaling.
     */
    private fun start(activity: Activity, requestCode: Int, mode: Int, isCrop: Boolean, cropWidth: Int) {
        val intent = Intent(activity, ImageSelectActivity::class.java)
            .putExtra(ImageSelectActivity.EXTRA_MODE, mode)
            .putExtra(ImageSelectActivity.EXTRA_CROP, isCrop)
            .putExtra(ImageSelectActivity.EXTRA_CROP_WIDTH, cropWidth)
        activity.startActivityForResult(intent, requestCode)
    }
}
