/*
 * Shows one image in a box sized from the screen width. A tap is forwarded to the inherited
 * onViewClickListener when one is set; otherwise it opens an ImagePreview of the last URL given to
 * setImage. setImage stores that URL, loads it and can turn tapping off.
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

class UploadPictureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {

    private var imageUrl = ""

    override fun getViewId(): Int {
        return R.layout.layout_see_big_image
    }

    override fun initViewAndData() {

        // The width is half the screen minus three margins. For example, a 1080 px screen with a
        // 30 px margin gives 540 - 90 = 450 px, and the height is 450 * 2 / 3 = 300 px.
        // Multiplying before dividing keeps integer math from turning 2/3 into 0.
        var picwidth = ScreenUtil.getScreenWidth(mContext) / 2 - mContext.resources.getDimensionPixelOffset(R.dimen.layout_margin) *3
        findViewById<FrameLayout>(R.id.layout_picture)
            .apply{
                val params = layoutParams
                params.width = picwidth
                params.height = picwidth * 2/3
                layoutParams = params
            }

        findViewById<AppCompatImageView>(R.id.iv_content)
            .setOnClickListener{
                if (onViewClickListener != null) {
                    onViewClickListener?.onViewClick(it)
                } else {
                    // 没有外部点击监听时，预览大图
                    ImagePreview.getInstance()
                        .setContext(mContext)
                        .setImage(imageUrl)
                        .setShowCloseButton(false)
                        .setEnableDragClose(true)
                        .setShowDownButton(false)
                        .start()
                }
            }
    }

    fun setImage(url: String, isClick: Boolean = true) {
        imageUrl = url
        // setOnClickListener makes a view clickable again, so turning clicks off here lasts only
        // if this runs after initViewAndData has set the listener.
        findViewById<AppCompatImageView>(R.id.iv_content).isClickable = isClick
        GlideUtil.loadRoundedImage(mContext, findViewById(R.id.iv_content), url,
            R.mipmap.bmp_picture, 4)
    }

}
