/*
 * Shows a thumbnail sized from the screen width and opens a full-screen preview of it on tap.
 * setImage stores the URL in imageUrl and loads it into the thumbnail. The click handler set up in
 * initViewAndData reads that field at click time, so the preview uses whatever URL was set last.
 * When onViewClickListener is set, it takes the click instead of the preview.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.vellario.common.R
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.utils.ScreenUtil

/**
 * @Description : 查看大图View
 */
class SeeBigImageView : BaseLinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getViewId(): Int {
        return R.layout.layout_see_big_image
    }

    private var imageUrl = ""

    override fun initViewAndData() {
        // Integer math gives a 3:2 box. For example, a 1080-pixel-wide screen yields a frame 360
        // wide and 240 tall.
        val maxWidth = ScreenUtil.getScreenWidth(mContext) / 3
        val maxHeight = maxWidth * 2 / 3
        val layoutParams = findViewById<FrameLayout>(R.id.layout_picture).layoutParams
        layoutParams.width = maxWidth
        layoutParams.height = maxHeight
        findViewById<FrameLayout>(R.id.layout_picture).layoutParams = layoutParams
        findViewById<AppCompatImageView>(R.id.iv_content).setOnClickListener {
            // Returning here means the preview never opens while a listener is set.
            if (onViewClickListener != null) {
                onViewClickListener?.onViewClick(it)
                return@setOnClickListener
            }
            ImagePreview.getInstance()
                .setContext(mContext)
                .setImage(imageUrl)
                .setShowCloseButton(false)
                .setEnableDragClose(true)
                .setShowDownButton(false)
                .start()
        }
    }

    /**
     * 显示图片
     */
    fun setImage(url: String) {
        // The URL is stored before loading so that a later tap previews this same URL.
        imageUrl = url
        GlideUtil.loadRoundedImage(
            mContext,
            findViewById<AppCompatImageView>(R.id.iv_content),
            imageUrl,
            R.mipmap.icon_no_data,
            4
        )
    }

}
