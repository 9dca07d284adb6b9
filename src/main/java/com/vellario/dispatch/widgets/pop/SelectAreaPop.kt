/*
 * A popup list of AreaBean items, built at construction from the given list, as wide as the caller
 * asks and half the screen tall. Tapping a row looks up the bean in the adapter's list by
 * position, reports the position and bean to onItemClickListener, and then dismisses the popup.
 */
package com.vellario.dispatch.widgets.pop

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.vellario.common.beans.AreaBean
import com.vellario.dispatch.R
import com.vellario.dispatch.adapters.SelectAreaAdapter
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.ScreenUtil

class SelectAreaPop(context: Context, xWidth: Int, private val list: List<AreaBean>) :
    BasePopupWindow(context) {

    init {
        width = xWidth
        // Integer division, so a 1921-pixel-tall screen gives a 960-pixel popup.
        height = ScreenUtil.getScreenHeight(mContext) / 2
        initView()
    }

    override fun getViewId(): Int {
        return R.layout.pop_select_area
    }

    override fun getAnimId(): Int {
        return R.style.AnimationPopupWindow_up_to_bottom
    }

    private var listKey: RecyclerView? = null
    private var mAdapter: SelectAreaAdapter? = null

    /**
     * 点击事件监听
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, bean: AreaBean)
    }

    var onItemClickListener: OnItemClickListener? = null

    private fun initView() {
        // mView is read during construction; if it is null here, listKey stays null and no list is
        // attached.
        listKey = mView?.findViewById<RecyclerView>(R.id.list_key)
        listKey?.layoutManager = LinearLayoutManager(mContext)
        mAdapter = SelectAreaAdapter(mContext)
        listKey?.adapter = mAdapter
        mAdapter?.setOnItemClickListener { _, _, position, _ ->
            val mBean = mAdapter!!.mList[position]
            onItemClickListener?.onItemClick(position, mBean)
            dismiss()
        }

        mAdapter?.replaceList(list)
    }

    fun refreshList(list: List<AreaBean>) {
        mAdapter?.replaceList(list)
    }
}
