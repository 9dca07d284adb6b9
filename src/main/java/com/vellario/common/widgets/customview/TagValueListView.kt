/*
 * Shows a vertical list of TagValueBean items in a RecyclerView backed by TagRightAdapter, and
 * passes two kinds of taps on to outside listeners. An item click on the adapter is reported
 * through the inherited onViewClickListener, with the RecyclerView itself as the view. A holder
 * click goes to onRightIconClickListener, with the bean and its position. Callers fill the list
 * with replaceList, which does nothing until initViewAndData has created the adapter.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.adapters.TagRightAdapter
import com.vellario.common.beans.TagValueBean
import com.qcloud.qclib.adapter.recyclerview.CommonRecyclerAdapter
import com.qcloud.qclib.base.BaseLinearLayout

class TagValueListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {

    private var mAdapter: TagRightAdapter? = null

    var onRightIconClickListener: OnRightIconClickListener? = null
        /**
         * The JvmName on this setter stops its JVM signature from clashing with the explicit
         * setOnRightIconClickListener function below, which takes the same parameter type.
         */
        @JvmName("assignOnRightIconClickListener") set

    // Callers also set it through a setter function.
    fun setOnRightIconClickListener(listener: OnRightIconClickListener?) {
        onRightIconClickListener = listener
    }


    override fun getViewId(): Int {
        return R.layout.layout_tag_value_list
    }

    override fun initViewAndData() {

        mAdapter = TagRightAdapter(mContext, true)


        findViewById<RecyclerView>(R.id.list_content).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }

        mAdapter?.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Every row reports the same RecyclerView here and the position is dropped, so a
                // listener cannot tell which row was tapped.
                onViewClickListener?.onViewClick(findViewById(R.id.list_content))
            }
        }

        this.mAdapter?.setOnHolderClick(object : CommonRecyclerAdapter.OnHolderClickListener<TagValueBean> {
            override fun onHolderClick(view: View, data: TagValueBean, position: Int) {
                onRightIconClickListener?.onClick(view, data, position)
            }
        })
    }

    fun replaceList(list: List<TagValueBean>) {
        mAdapter?.replaceList(list)
    }


    interface OnRightIconClickListener {
        fun onClick(view: View, data: TagValueBean, which: Int)
    }

}
