/*
 * Shows a goods description with a labelled address and keeps no state between calls. Both
 * refreshData overloads write the same three text views, and the four-argument one also swaps the
 * leading image.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.R
import com.qcloud.qclib.base.BaseLinearLayout

/**
 * @Description : 显示收货地址View
 */
class ReceiveAddressView : BaseLinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getViewId(): Int {
        return R.layout.layout_receive_address
    }

    override fun initViewAndData() {
    }

    fun refreshData(content: String?, addressName: String?, address: String?) {
        findViewById<AppCompatTextView>(R.id.tv_goods_content).text = content
        // A null addressName falls back to the fixed receiving-address label.
        findViewById<AppCompatTextView>(R.id.tv_address_name).text = addressName ?: "收货地址"
        findViewById<AppCompatTextView>(R.id.tv_address).text = address
    }

    fun refreshData(icon: Int, content: String?, addressName: String?, address: String?) {
        // icon is passed straight to setImageResource, so it must be a drawable resource id.
        findViewById<AppCompatImageView>(R.id.iv_address).setImageResource(icon)
        findViewById<AppCompatTextView>(R.id.tv_goods_content).text = content
        findViewById<AppCompatTextView>(R.id.tv_address_name).text = addressName ?: "收货地址"
        findViewById<AppCompatTextView>(R.id.tv_address).text = address
    }

}
