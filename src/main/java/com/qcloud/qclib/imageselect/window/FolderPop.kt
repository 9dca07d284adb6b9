/*
 * Shows a full-width popup of fixed height listing album folders. Assigning folders refreshes the
 * list. A row tap closes the popup and then passes that folder to the listener set through
 * setOnSelectListener. The owner sets folders before each showing.
 */
package com.qcloud.qclib.imageselect.window

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qcloud.qclib.R
import com.qcloud.qclib.image.GlideUtil
import com.qcloud.qclib.imageselect.beans.FolderBean

/**
 * 相册文件夹列表弹窗：每行是文件夹的第一张图、名称和图片数，点一行回调该文件夹并关闭
 */
class FolderPop(context: Context) : PopupWindow(context) {

    /**
     * Used to inflate the rows and to format the count text.
     */
    private val mContext = context
    private val mAdapter = FolderAdapter()
    private var listener: OnSelectListener? = null

    /**
     * 要列出的文件夹
     */
    var folders: List<FolderBean> = ArrayList()
        set(value) {
            // Every assignment refreshes the whole list, even when the same list is assigned
            // again.
            field = value
            mAdapter.notifyDataSetChanged()
        }

    init {
        // The content is inflated without a parent, so the popup's size comes from width and
        // height below rather than from the layout root.
        val view = LayoutInflater.from(context).inflate(R.layout.pop_folder, null)
        val list = view.findViewById<RecyclerView>(R.id.list_folder)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = mAdapter
        contentView = view
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = context.resources.getDimensionPixelSize(R.dimen.folder_pop_height)
        // Focus plus outside touch let a tap outside the popup, or the back key, dismiss it.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.wheel_picker_background)))
    }

    fun setOnSelectListener(listener: OnSelectListener?) {
        this.listener = listener
    }

    interface OnSelectListener {
        fun onSelect(folder: FolderBean)
    }

    private class FolderHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivCover: ImageView = view.findViewById(R.id.iv_folder_cover)
        val tvName: TextView = view.findViewById(R.id.tv_folder_name)
        val tvCount: TextView = view.findViewById(R.id.tv_folder_count)
    }

    private inner class FolderAdapter : RecyclerView.Adapter<FolderHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FolderHolder =
            FolderHolder(LayoutInflater.from(mContext).inflate(R.layout.item_of_folder, parent, false))

        override fun getItemCount(): Int = folders.size

        override fun onBindViewHolder(holder: FolderHolder, position: Int) {
            val folder = folders[position]
            holder.tvName.text = folder.name
            holder.tvCount.text = mContext.getString(R.string.text_folder_count, folder.images.size)
            // An empty folder gives a null path, so GlideUtil shows the default image.
            GlideUtil.loadImageForFile(mContext, holder.ivCover, folder.images.firstOrNull(), R.drawable.bmp_photo_default)
            holder.itemView.setOnClickListener {
                // The popup is dismissed before the listener runs, so the listener sees it already
                // closed.
                dismiss()
                listener?.onSelect(folder)
            }
        }
    }
}
