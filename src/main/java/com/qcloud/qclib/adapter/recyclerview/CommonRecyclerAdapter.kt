/*
 * Backs a RecyclerView with mList and one item layout. Subclasses supply the layout and bind each
 * item. Each list-changing method here edits mList and sends the matching notify call, so edits
 * made straight to mList need their own notify. Whole-item clicks are wired once per holder when
 * it is created.
 */
package com.qcloud.qclib.adapter.recyclerview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 通用列表适配器：每项用 getViewId() 的布局，子类在 onBindViewHolder 里绑定 mList 的数据。
 * 整项点击交给 onItemClickListener(parent 为 null)，项内控件的点击由子类交给 onHolderClick。
 */
abstract class CommonRecyclerAdapter<T>(context: Context) : RecyclerView.Adapter<BaseViewHolder>() {

    @JvmField
    protected val mContext: Context = context

    /** 列表数据，外部可按位置读取 */
    @JvmField
    val mList: MutableList<T> = ArrayList()

    /** 项内控件点击(列表项可为空的适配器，监听收到的是非空项) */
    @JvmField
    var onHolderClick: OnHolderClickListener<T & Any>? = null

    /** 整项点击 */
    @JvmField
    var onItemClickListener: AdapterView.OnItemClickListener? = null

    /** 每项的布局 */
    @LayoutRes
    abstract fun getViewId(): Int

    fun getMContext(): Context = mContext

    fun getMList(): MutableList<T> = mList

    fun setOnHolderClick(listener: OnHolderClickListener<T & Any>?) {
        onHolderClick = listener
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener?) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view = LayoutInflater.from(mContext).inflate(getViewId(), parent, false)
        val holder = BaseViewHolder(view)
        // Set once per holder. A holder is reused for other positions, so the position is read at
        // click time.
        view.setOnClickListener {
            // 取点击时的位置，增删之后仍然准确
            val position = holder.adapterPosition
            // NO_POSITION means the item is gone or not laid out yet, and the click is dropped.
            if (position != RecyclerView.NO_POSITION) {
                onItemClickListener?.onItemClick(null, it, position, getItemId(position))
            }
        }
        return holder
    }

    override fun getItemCount(): Int = mList.size

    /** 换成新列表(调用处常以 List<*> 传入，其项须为 T) */
    @Suppress("UNCHECKED_CAST")
    fun replaceList(list: List<*>?) {
        // A null list leaves the adapter empty.
        mList.clear()
        if (list != null) {
            mList.addAll(list as List<T>)
        }
        notifyDataSetChanged()
    }

    /** 加到列表末尾 */
    @Suppress("UNCHECKED_CAST")
    fun addListAtEnd(list: List<*>?) {
        if (list.isNullOrEmpty()) {
            return
        }
        // The old size is the first new index: with 5 items, adding 3 notifies the range 5 to 7.
        val start = mList.size
        mList.addAll(list as List<T>)
        notifyItemRangeInserted(start, list.size)
    }

    /** 加一项到末尾 */
    fun addBeanAtEnd(bean: T) {
        mList.add(bean)
        notifyItemInserted(mList.size - 1)
    }

    /** 在 position 处插入一项，超出范围时加到末尾 */
    fun addBeanAtList(bean: T?, position: Int) {
        if (bean == null) {
            return
        }
        // Clamped into 0..size: with 3 items, position 10 becomes 3 (the end) and -1 becomes 0.
        val index = position.coerceIn(0, mList.size)
        mList.add(index, bean)
        notifyItemInserted(index)
    }

    /** 替换 position 处的项 */
    fun replaceItem(bean: T?, position: Int) {
        // Null items and positions outside the list are ignored.
        if (bean == null || position !in mList.indices) {
            return
        }
        mList[position] = bean
        notifyItemChanged(position)
    }

    /** 同 replaceItem，参数顺序不同 */
    fun replaceBean(position: Int, bean: T?) {
        replaceItem(bean, position)
    }

    /** 移除 position 处的项 */
    fun remove(position: Int) {
        if (position !in mList.indices) {
            return
        }
        mList.removeAt(position)
        notifyItemRemoved(position)
        // 后面各项的位置变了，重新绑定使项内点击拿到新位置
        if (position < mList.size) {
            // With 5 items, removing index 1 leaves 4 and rebinds indexes 1 to 3.
            notifyItemRangeChanged(position, mList.size - position)
        }
    }

    /** 移除某项 */
    fun remove(bean: T) {
        // Removes the first equal item. indexOf gives -1 when the item is absent, and the range
        // check ignores that.
        remove(mList.indexOf(bean))
    }

    interface OnHolderClickListener<T> {
        fun onHolderClick(view: View, t: T, position: Int)
    }
}
