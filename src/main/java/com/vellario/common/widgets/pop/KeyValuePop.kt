/*
 * Shows a list of KeyValueBean items in a RecyclerView popup whose width the caller passes in.
 * Tapping a row marks it selected in the adapter, hands that bean to the public listener and
 * closes the popup. The list is loaded once, during construction. Every close first sets the
 * window background alpha back to 1 and then runs the base dismissal.
 */
package com.vellario.common.widgets.pop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.adapters.KeyValueAdapter
import com.vellario.common.beans.KeyValueBean
import com.qcloud.qclib.base.BasePopupWindow
import timber.log.Timber

/**
 * 键值对列表弹窗
 */
class KeyValuePop(context: Context, xWidth: Int, private val list: List<KeyValueBean>) : BasePopupWindow(context) {

    private var listKey : RecyclerView? = null

    private var mAdapter : KeyValueAdapter? = null

    var onItemClickListener : OnItemClickListener? = null

    /**
     * Width and height are set before initView, and initView reads mView, so mView has to exist by
     * this point. If it is null, the adapter is still created and filled but is never attached to
     * any list.
     */
    init {
        Timber.e("width = $xWidth")
        setWidth(xWidth)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    override fun getViewId(): Int {
        return R.layout.pop_key_value
    }

    override fun getAnimId(): Int {
        return R.style.AnimationPopupWindow_up_to_bottom
    }

    private fun initView() {
        listKey = mView?.findViewById<RecyclerView>(R.id.list_key)
        listKey?.layoutManager = LinearLayoutManager(mContext)
        mAdapter = KeyValueAdapter(mContext)
        listKey?.adapter = mAdapter
        mAdapter?.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {
                mAdapter?.refreshSelect(position)

                // The bean comes from the adapter's own list at the tapped position. The listener
                // is told before dismiss, so it receives the bean while the popup is still
                // showing.
                val item = mAdapter!!.mList[position]
                onItemClickListener?.onItemClick(item)
                dismiss()
            }
        }
        mAdapter?.replaceList(list)
    }

    /**
     * Every close path, item taps included, runs through here, so the background alpha is always
     * reset to fully opaque.
     */
    override fun dismiss() {
        setPopWindowBgAlpha(1f)
        super.dismiss()
    }

    interface OnItemClickListener{
        fun onItemClick(bean: KeyValueBean)
    }


}
