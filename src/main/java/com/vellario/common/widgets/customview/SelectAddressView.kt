/*
 * Switches between an empty state that shows btn_add and a filled state that shows layout_address
 * with the chosen address. refreshAddress stores the bean in currAddress and shows the filled
 * state. clearData sets it back to null and restores the empty state. initBtnType changes only the
 * icon and label text for sending or receiving use. Taps in either state call the single
 * onAddClick callback, so the host gets the same event to add or to change an address.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellario.common.R
import com.vellario.common.beans.AddressBean
import com.qcloud.qclib.base.BaseLinearLayout

/**
 * @Description : 选择地址View
 */
class SelectAddressView : BaseLinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun getViewId(): Int {
        return R.layout.layout_select_address
    }

    override fun initViewAndData() {
        findViewById<LinearLayout>(R.id.btn_add).setOnClickListener {
            // Both click targets report onAddClick. With no listener set, a tap does nothing.
            onAddressClickListener?.onAddClick()
        }
        findViewById<ConstraintLayout>(R.id.layout_address).setOnClickListener {
            onAddressClickListener?.onAddClick()
        }
    }

    /**
     * initBtnType stores this value, and only 2 is treated differently.
     */
    private var currType = 1

    fun initBtnType(type: Int) {
        currType = type
        // The value 2 selects the receiving icon and labels. Every other value, including the
        // default 1, selects the sending ones.
        if (currType == 2) {
            findViewById<AppCompatImageView>(R.id.iv_add).setImageResource(R.mipmap.icon_add_receive_address)
            findViewById<AppCompatTextView>(R.id.tv_add).text = "选择收货地址"
            findViewById<AppCompatTextView>(R.id.tv_address_name).text = "收货地址"
        } else {
            findViewById<AppCompatImageView>(R.id.iv_add).setImageResource(R.mipmap.icon_add_send_address)
            findViewById<AppCompatTextView>(R.id.tv_add).text = "选择发货地址"
            findViewById<AppCompatTextView>(R.id.tv_address_name).text = "发货地址"
        }
    }

    var currAddress: AddressBean? = null
    fun refreshAddress(bean: AddressBean) {
        currAddress = bean
        findViewById<ConstraintLayout>(R.id.layout_address).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.btn_add).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_address).text = bean.allAddress
        // Contact and phone are joined on one line by two tab characters.
        val buffer = StringBuffer()
            .append(bean.contact)
            .append("\t\t")
            .append(bean.tel)
        findViewById<AppCompatTextView>(R.id.tv_contact).text = String(buffer)
    }

    fun clearData() {
        currAddress = null
        findViewById<AppCompatTextView>(R.id.tv_address).text = ""
        findViewById<AppCompatTextView>(R.id.tv_contact).text = ""
        findViewById<ConstraintLayout>(R.id.layout_address).visibility = View.GONE
        findViewById<LinearLayout>(R.id.btn_add).visibility = View.VISIBLE
    }


    var onAddressClickListener: OnAddressClickListener? = null
        /**
         * The setter is renamed on the JVM so it does not clash with the explicit
         * setOnAddressClickListener below, which assigns the same field.
         */
        @JvmName("assignOnAddressClickListener") set

    fun setOnAddressClickListener(listener: OnAddressClickListener?) {
        onAddressClickListener = listener
    }

    interface OnAddressClickListener {
        fun onAddClick()
    }
}
