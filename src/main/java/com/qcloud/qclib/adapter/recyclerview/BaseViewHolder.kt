/*
 * Looks up child views of one list item by id and caches each after the first search. Its setters
 * return the holder so calls can be chained.
 */
package com.qcloud.qclib.adapter.recyclerview

import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项的 ViewHolder：按 id 取控件(取过的缓存起来)，设置方法返回自身以便连写
 */
class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    operator fun <T : View> get(@IdRes id: Int): T {
        // A cache miss searches the item view once. An id absent from the layout throws with the
        // id's resource name instead of returning null.
        var view = mViews.get(id)
        if (view == null) {
            view = itemView.findViewById(id)
                ?: throw IllegalArgumentException("列表项里没有控件 ${itemView.resources.getResourceEntryName(id)}")
            mViews.put(id, view)
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is used.
        return view as T
    }

    fun setText(@IdRes id: Int, text: CharSequence?): BaseViewHolder {
        get<TextView>(id).text = text
        return this
    }

    fun setTextColor(@IdRes id: Int, @ColorInt color: Int): BaseViewHolder {
        get<TextView>(id).setTextColor(color)
        return this
    }

    /** true 显示，false 隐藏且不占位 */
    fun setVisible(@IdRes id: Int, visible: Boolean): BaseViewHolder {
        // GONE rather than INVISIBLE, so a hidden view frees its space.
        get<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
        return this
    }

    fun setImageResource(@IdRes id: Int, @DrawableRes resId: Int): BaseViewHolder {
        get<ImageView>(id).setImageResource(resId)
        return this
    }

    fun setImageLevel(@IdRes id: Int, level: Int): BaseViewHolder {
        get<ImageView>(id).setImageLevel(level)
        return this
    }
}
