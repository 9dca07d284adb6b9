/*
 * Shows a full-window drop-down list of KeyValueBean items in a RecyclerView backed by
 * DropDownAdapter, with iv_bg acting as a tappable backdrop. initPop wires up the list, the
 * adapter and the dismiss handlers. replaceList only forwards to mAdapter, so it has no effect
 * until initPop has created the adapter. Tapping an item marks it selected in the adapter, sends
 * its bean to onItemClickListener, hides the backdrop and dismisses.
 */
package com.vellario.common.widgets.pop

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.R
import com.vellario.common.adapters.DropDownAdapter
import com.vellario.common.beans.KeyValueBean
import com.qcloud.qclib.base.BasePopupWindow

/**
 * 下拉框popupwindow
 */
class DropDownPop(context: Context) : BasePopupWindow(context) {

    override fun getViewId(): Int = R.layout.pop_drop_down

    override fun getAnimId(): Int = R.style.AnimationPopupWindow_up_to_bottom

    private var listValue: RecyclerView? = null

    private var mAdapter: DropDownAdapter? = null

    /**
     * 背景图片
     */
    private var mIvBg: AppCompatImageView? = null

    /**
     * The popup starts at full window size, and showAsDropDown may later cut the height down to
     * the space below the anchor.
     */
    init {
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun initPop() {
        super.initPop()

        listValue = mView?.findViewById(R.id.list_value)
        listValue?.layoutManager = LinearLayoutManager(mContext)

        mAdapter = DropDownAdapter(mContext)
        listValue?.adapter = mAdapter

        mAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, v, position, id ->
            mAdapter?.refreshSelect(position)
            // The bean is read straight from the adapter's list, so an out-of-range position
            // throws rather than being skipped.
            val valueBean = mAdapter!!.mList[position]
            onItemClickListener?.onItemClick(valueBean)
            mIvBg?.visibility = View.GONE
            dismiss()
        })

        // Assigning mIvBg after the item lambda is built is fine, because that lambda only reads
        // it when an item is clicked.
        mIvBg = mView?.findViewById(R.id.iv_bg)
        mIvBg?.setOnClickListener {
            mIvBg?.visibility = View.GONE
            dismiss()
        }

        mView?.findViewById<AppCompatImageView>(R.id.iv_bg2)?.setOnClickListener {
            dismiss()
        }
    }

    override fun showAsDropDown(anchor: View?) {
        // This runs only from API N upward (N included) and only with an anchor. The height
        // becomes the space from the anchor's visible bottom to the screen bottom, e.g. 1920 - 300
        // = 1620 px.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                anchor != null) {
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            val gatHeight =  anchor.resources.displayMetrics.heightPixels - visibleFrame.bottom
            height = gatHeight
        }
        super.showAsDropDown(anchor)
        // The backdrop is made visible on each show, after the window has been placed.
        mIvBg?.visibility = View.VISIBLE
    }


    fun replaceList(list:List<KeyValueBean>){
        mAdapter?.replaceList(list)
    }

    var onItemClickListener:OnItemClickListener? = null
        /**
         * The setter gets its own JVM name so it does not clash with the explicit
         * setOnItemClickListener below, which would otherwise have the same JVM signature.
         */
        @JvmName("assignOnItemClickListener") set

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        onItemClickListener = listener
    }

    interface OnItemClickListener{
        fun onItemClick(bean:KeyValueBean)
    }




}
