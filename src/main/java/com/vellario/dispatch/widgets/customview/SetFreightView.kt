/*
 * An editable freight-price row for one ReceiveGoodsInfoBean in a list. bindData attaches the bean
 * and its list position and fills the goods labels. A text watcher on the price field writes each
 * valid edit into that bean's freight and reports the position and bean to
 * onFreightChangeListener. Because the watcher reads currBean and currPosition, it updates
 * whichever bean was bound last, and before any bindData it reports position 0 with a null bean.
 */
package com.vellario.dispatch.widgets.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.vellario.common.beans.ReceiveGoodsInfoBean
import com.vellario.dispatch.R
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

class SetFreightView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseLinearLayout(context, attrs, defStyleAttr) {

    /**
     * Position and bean from the latest bindData call, read by the text watcher.
     */
    private var currPosition: Int = 0
    private var currBean: ReceiveGoodsInfoBean? = null

    interface OnFreightChangeListener {
        fun onAfterChange(position: Int, bean: ReceiveGoodsInfoBean?)
    }

    var onFreightChangeListener: OnFreightChangeListener? = null

    override fun getViewId(): Int {
        return R.layout.layout_dispatch_set_freight
    }

    override fun initViewAndData() {
        findViewById<AppCompatEditText>(R.id.et_dispatch_price).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is treated as "0".
                val str = s?.toString() ?: "0"
                if (StringUtil.isMoneyStr(str)) {
                    //处理小数点后超过两位
                    val pointIndex = str.indexOf(".")
                    // This counts the digits after the point. Deleting one character edits s in
                    // place and re-enters afterTextChanged, so long input is trimmed one digit per
                    // pass: "12.3456" becomes "12.346", then "12.34", and only the two-decimal
                    // pass stores the value.
                    if (pointIndex >= 0 && str.length - pointIndex - 1 > 2) {
                        s?.delete(pointIndex + 3, pointIndex + 4)
                    } else {
                        currBean?.freight = str.toDouble()
                    }
                } else {
                    // Invalid text resets the stored freight to 0.0 rather than keeping the
                    // previous value.
                    QToast.show(mContext, R.string.toast_input_right_money)
                    currBean?.freight = 0.0
                }
                // This runs on every pass, including the trimming passes, so one edit can call the
                // listener several times.
                onFreightChangeListener?.onAfterChange(currPosition, currBean)
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    fun bindData(bean: ReceiveGoodsInfoBean, position: Int) {
        // The bean and position are set before the setText below, because setText fires the
        // watcher, which writes the freight back into this bean and notifies the listener.
        this.currBean = bean
        this.currPosition = position
        findViewById<AppCompatTextView>(R.id.tv_goods_type).text = bean.goodsTypeName
        findViewById<AppCompatTextView>(R.id.tv_goods_name).text = bean.goods
        if (bean.isShowFreight) {
            findViewById<ConstraintLayout>(R.id.layout_dispatch).visibility = View.VISIBLE
            // A freight of 0 or less leaves the field's current text unchanged.
            if (bean.freight > 0) {
                findViewById<AppCompatEditText>(R.id.et_dispatch_price).setText(bean.freight.toString())
            }
        } else {
            findViewById<ConstraintLayout>(R.id.layout_dispatch).visibility = View.GONE
        }
    }
}
