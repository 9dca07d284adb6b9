/*
 * Adds equal spacing in a grid by giving each item offsets worked out from its column.
 */
package com.qcloud.qclib.adapter.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表工具
 */
object RecyclerViewUtil {

    /**
     * 给网格列表加等宽间距。spanCount 须与 GridLayoutManager 的列数一致；
     * includeEdge 为 true 时四周也留间距，false 时只在项与项之间留。
     */
    @JvmStatic
    @JvmOverloads
    fun addGirdItemDecoration(recyclerView: RecyclerView, spanCount: Int, @DimenRes spacingRes: Int, includeEdge: Boolean = true) {
        val spacing = recyclerView.resources.getDimensionPixelSize(spacingRes)
        recyclerView.addItemDecoration(GridSpacingDecoration(spanCount, spacing, includeEdge))
    }

    private class GridSpacingDecoration(
        private val spanCount: Int,
        private val spacing: Int,
        private val includeEdge: Boolean
    ) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            // The column assumes each item fills one span, counting from position 0.
            val column = position % spanCount
            // 每列分到的左右间距合起来相等，列宽才一致
            if (includeEdge) {
                // Example with 3 columns and 30 px: lefts are 30, 20 and 10 and rights are 10, 20
                // and 30. Each column gets 40 in all, and every gap between items is 30.
                outRect.left = spacing - column * spacing / spanCount
                outRect.right = (column + 1) * spacing / spanCount
                // Only the first row gets a top edge, and every row gets a bottom, which forms the
                // gap below it.
                if (position < spanCount) {
                    outRect.top = spacing
                }
                outRect.bottom = spacing
            } else {
                // Same 3 columns and 30 px: lefts are 0, 10 and 20 and rights are 20, 10 and 0.
                // The outer edges are 0 and the inner gaps are 30.
                outRect.left = column * spacing / spanCount
                outRect.right = spacing - (column + 1) * spacing / spanCount
                if (position >= spanCount) {
                    outRect.top = spacing
                }
            }
        }
    }
}
