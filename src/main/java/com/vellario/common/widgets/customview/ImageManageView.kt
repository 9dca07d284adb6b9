/*
 * Sums up a set of image URLs as one thumbnail with a count, and opens a preview of all of them
 * when the thumbnail is tapped. setImage replaces the stored list and redraws the thumbnail. The
 * click listener reads that list when tapped, so it always previews the latest set.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet

import com.vellario.common.R
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.bigimage.ImagePreview
import com.qcloud.qclib.image.GlideUtil
import kotlinx.android.synthetic.main.layout_image_manage.view.*

/**
 *@Des: 多图管理
 */
class ImageManageView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun getViewId() = R.layout.layout_image_manage
    // The view's own copy of the URLs last passed to setImage. It stays empty until setImage is
    // called.
    private var list: MutableList<String> = ArrayList()
    override fun initViewAndData() {
        iv_content.setOnClickListener {
            // With no images a tap does nothing, so the placeholder never opens an empty preview.
            if (list.isNotEmpty()) {
                ImagePreview.getInstance()
                    .setContext(mContext)
                    .setImageList(list)
                    .setShowCloseButton(false)//是否显示关闭按钮，可不设置
                    .setEnableDragClose(true)//是否启用上拉拖动退出，可不设置
                    .setShowDownButton(false)//是否显示下载按钮，可不设置
                    .start()
            }
        }
    }

    // Three URLs give the count label 3 and a thumbnail of the first URL, with bmp_picture as the
    // placeholder. An empty list gives 0 and the bare placeholder.
    fun setImage(urls: List<String>) {
        list.clear()
        list.addAll(urls)
        tv_number.text = mContext.getString(R.string.text_picture_number, urls.size)
        if (urls.isNotEmpty()) {
            GlideUtil.loadRoundedImage(
                mContext,
                iv_content,
                urls[0],
                R.mipmap.bmp_picture,
                4
            )
        } else {
            iv_content.setImageResource(R.mipmap.bmp_picture)
        }
    }
}
