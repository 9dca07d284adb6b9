/*
 * Shows complaint pictures in a three-column grid and opens a full-screen preview when one is
 * tapped. initViewAndData creates the adapter, sets up and decorates the grid, and registers the
 * click handler. replaceList later pushes picture URLs into that same adapter, and the preview
 * reads the adapter's list at tap time, so it pages through whatever list was passed last.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView

import androidx.recyclerview.widget.GridLayoutManager

import com.vellario.common.R
import com.vellario.common.adapters.ComplaintPictureAdapter
import com.qcloud.qclib.adapter.recyclerview.RecyclerViewUtil
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.bigimage.ImagePreview
import kotlinx.android.synthetic.main.layout_complaint_picture.view.*

/**
 *@Des: 投诉图片展示
 */
class ComplaintPictureView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun getViewId() = R.layout.layout_complaint_picture
    // Null until initViewAndData runs. While it is null, both the click handler and replaceList do
    // nothing, because they reach it only through safe calls.
    private var mAdapter: ComplaintPictureAdapter? = null
    override fun initViewAndData() {
        mAdapter = ComplaintPictureAdapter(mContext)
        list_picture.layoutManager = GridLayoutManager(
            mContext,
            3
        )
        // Keep this 3 equal to the span count of the GridLayoutManager above, so that the
        // decoration and the grid agree on the number of columns.
        RecyclerViewUtil.addGirdItemDecoration(
            list_picture,
            3,
            R.dimen.item_margin,
            false
        )
        list_picture.adapter = mAdapter
        mAdapter?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Tapping the second tile (position 1) opens the preview on the second URL of the
                // adapter's list. If the adapter is null, an empty list is passed.
                ImagePreview.getInstance()
                    .setContext(mContext)
                    .setImageList(mAdapter?.mList ?: ArrayList())
                    .setIndex(position)//index为当前需要展示图片的位置
                    .setShowCloseButton(false)//是否显示关闭按钮，可不设置
                    .setEnableDragClose(true)//是否启用上拉拖动退出，可不设置
                    .setShowDownButton(false)//是否显示下载按钮，可不设置
                    .start()
            }
        })
    }

    fun replaceList(list: List<String>) {
        mAdapter?.replaceList(list)
    }
}
