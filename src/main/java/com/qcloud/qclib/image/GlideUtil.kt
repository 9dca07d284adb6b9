/*
 * Wraps Glide calls that load an image into an ImageView, either from a URL or file path, a
 * drawable resource, a file, or a GIF resource. Each public method first asks canLoad whether the
 * context can still start a request. The URL variants hand their own transform (none, circle crop,
 * or center crop plus rounded corners) to the shared load helper, which adds errRes as both
 * placeholder and error image. The file variant builds its own options and can also fix the decode
 * size.
 */
package com.qcloud.qclib.image

import android.app.Activity
import android.content.Context
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import java.io.File

/**
 * 用 Glide 加载图片：网络地址或本地路径、资源图，原样、圆角或圆形。
 * 地址为空时直接显示 errRes；加载中显示 errRes，失败也显示 errRes。
 */
object GlideUtil {

    /**
     * 加载网络或本地路径的图片
     */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, url: String?, @DrawableRes errRes: Int) {
        // When the context is a finishing or destroyed Activity, the method returns without
        // starting any request. Every public method begins with this same guard.
        if (!canLoad(context)) return
        load(context, imageView, url, errRes, RequestOptions())
    }

    /**
     * 加载资源图
     */
    @JvmStatic
    fun loadImage(context: Context, imageView: ImageView, @DrawableRes resId: Int) {
        if (!canLoad(context)) return
        // This overload sets no placeholder or error image, so a failed load leaves whatever Glide
        // shows by default.
        Glide.with(context).load(resId).into(imageView)
    }

    /**
     * 圆形图片，如头像
     */
    @JvmStatic
    fun loadCircleImage(context: Context, imageView: ImageView, url: String?, @DrawableRes errRes: Int) {
        if (!canLoad(context)) return
        load(context, imageView, url, errRes, RequestOptions.circleCropTransform())
    }

    /**
     * 圆角图片，radius 为圆角半径（dp），图片先居中裁剪再切圆角
     */
    @JvmStatic
    fun loadRoundedImage(context: Context, imageView: ImageView, url: String?, @DrawableRes errRes: Int, radius: Int) {
        if (!canLoad(context)) return
        // Converts dp to px and rounds to the nearest pixel. For example, radius 8 at density 2.75
        // gives 22 + 0.5, which is 22 px. The coerceAtLeast floor turns a radius of 0 or below
        // into 1 px.
        val px = (radius * context.resources.displayMetrics.density + 0.5f).toInt().coerceAtLeast(1)
        // Glide applies the transforms in the order given. The image is center-cropped to the view
        // first, so the rounded corners are cut on the cropped frame.
        load(context, imageView, url, errRes, RequestOptions().transform(CenterCrop(), RoundedCorners(px)))
    }

    /**
     * 加载本地文件，可指定加载尺寸（px）
     */
    @JvmStatic
    @JvmOverloads
    fun loadImageForFile(
        context: Context, imageView: ImageView, path: String?, @DrawableRes errRes: Int,
        width: Int = 0, height: Int = 0
    ) {
        if (!canLoad(context)) return
        val options = RequestOptions().placeholder(errRes).error(errRes).centerCrop()
        // The size is overridden only when both values are positive. A call such as (300, 0)
        // leaves Glide to size the image from the view.
        if (width > 0 && height > 0) options.override(width, height)
        if (path.isNullOrBlank()) {
            // Clearing cancels any request still pending on this view, so an older load cannot
            // later replace errRes. This matters for recycled list rows.
            Glide.with(context).clear(imageView)
            imageView.setImageResource(errRes)
            return
        }
        Glide.with(context).load(File(path)).apply(options).into(imageView)
    }

    /**
     * 加载资源中的 gif 动图，失败时显示 errRes
     */
    @JvmStatic
    fun loadGifForResource(context: Context, imageView: ImageView, @DrawableRes resId: Int, @DrawableRes errRes: Int) {
        if (!canLoad(context)) return
        // The resource must decode as a GIF. If it does not, the request fails and errRes is
        // shown.
        Glide.with(context).asGif().load(resId).apply(RequestOptions().error(errRes)).into(imageView)
    }

    /**
     * Shared by loadImage, loadCircleImage and loadRoundedImage. A null or blank URL skips Glide
     * and shows errRes. Otherwise errRes is added to the caller's transform options as both
     * placeholder and error image.
     */
    private fun load(context: Context, imageView: ImageView, url: String?, errRes: Int, options: RequestOptions) {
        if (url.isNullOrBlank()) {
            Glide.with(context).clear(imageView)
            imageView.setImageResource(errRes)
            return
        }
        Glide.with(context).load(url).apply(options.placeholder(errRes).error(errRes)).into(imageView)
    }

    /**
     * 已销毁的页面不能再开始加载
     */
    private fun canLoad(context: Context): Boolean =
        !(context is Activity && (context.isFinishing || context.isDestroyed))
}
