/*
 * Renders a driver's evaluation. The bean's timely, integrity and quality values fill the in-time,
 * goods-full and service rows, each as text and as a star mark. The score fills the headline, and
 * content fills the comment. Passing null to bindData hides the block and shows the tip instead.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.vellario.common.R
import com.vellario.common.beans.DriverEvaluationBean
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.utils.ApiReplaceUtil
import kotlinx.android.synthetic.main.layout_driver_evaluation.view.*

/**
 *@Des: 评价view
 */
class DriverEvaluationView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseLinearLayout(context, attrs, defStyleAttr) {
    override fun getViewId() = R.layout.layout_driver_evaluation
    // No setup is done, so nothing is shown from a bean until bindData runs.
    override fun initViewAndData() {}
    fun bindData(bean: DriverEvaluationBean?) {
        if (bean != null) {
            tv_tip.visibility = View.GONE
            layout_evaluate.visibility = View.VISIBLE
            // The local names follow the layout rows, not the bean fields: timely goes to the
            // in-time row, integrity to goods-full and quality to service.
            val in_time_point = bean.timely
            val goods_full_point = bean.integrity
            val service_point = bean.quality
            val all_point = bean.score
            // The headline string is converted with ApiReplaceUtil.fromHtml, while the row labels
            // below are set as plain formatted strings.
            tv_evaluation_point.text = ApiReplaceUtil.fromHtml(
                mContext.getString(
                    R.string.text_evaluation_point,
                    all_point
                )
            )
            tv_in_time_point.text = mContext.getString(R.string.text_point, in_time_point)
            tv_goods_full_point.text = mContext.getString(R.string.text_point, goods_full_point)
            tv_service_point.text = mContext.getString(R.string.text_point, service_point)
            tv_other_description.text = bean.content
            star_in_time.setMark(in_time_point)
            star_goods_full.setMark(goods_full_point)
            star_service.setMark(service_point)
        } else {
            tv_tip.visibility = View.VISIBLE
            layout_evaluate.visibility = View.GONE
        }
    }
}
