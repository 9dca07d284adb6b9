/*
 * Lists WaybillEvaluationBean entries in a vertical RecyclerView through WaybillEvaluationAdapter,
 * and switches to a tip text when there is nothing to show. bindData is the only way data gets in.
 * It must run after initViewAndData, because the adapter is null before that and replaceList would
 * be skipped.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vellario.common.R
import com.vellario.common.adapters.WaybillEvaluationAdapter
import com.vellario.common.beans.WaybillEvaluationBean
import com.qcloud.qclib.base.BaseLinearLayout

/**
 *运单评价列表
 */
class WaybillEvaluationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {

    private var mAdapter: WaybillEvaluationAdapter? = null

    override fun getViewId(): Int {
        return R.layout.layout_waybill_evaluation
    }

    override fun initViewAndData() {

        mAdapter = WaybillEvaluationAdapter(mContext)

        findViewById<RecyclerView>(R.id.list_evaluation).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = mAdapter
        }
    }


    fun bindData(list: List<WaybillEvaluationBean>?) {
        // A null list and an empty list both show the tip. The adapter keeps its earlier items,
        // which stay hidden until a non-empty list arrives.
        if (list.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.list_evaluation).visibility = View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<RecyclerView>(R.id.list_evaluation).visibility = View.VISIBLE
            // The isNullOrEmpty check lets the compiler treat list as non-null in this branch.
            mAdapter?.replaceList(list)
        }
    }


}
