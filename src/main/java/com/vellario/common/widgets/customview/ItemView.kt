/*
 * A settings-style row with an optional left icon, a name, a remark and a right arrow, configured
 * from the CustomItem XML attributes. The init block fixes the row height, reads the attributes
 * into fields and then applies them in initView. The public setters change the name, the remark,
 * its color or the arrow afterwards. initViewAndData does nothing here, so all setup happens in
 * init.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.vellario.common.R
import com.qcloud.qclib.base.BaseLinearLayout
import kotlinx.android.synthetic.main.layout_item.view.*

class ItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseLinearLayout(context, attrs, defStyleAttr) {

    private var isIcon = true
    // Defaults to 0 when there are no XML attributes, which hides the icon; with attributes, a
    // missing item_icon falls back to icon_search.
    @DrawableRes
    private var iconRes: Int = 0
    // Falls back to btn_about_us only when attributes exist but item_name is absent.
    @StringRes
    private var nameRes: Int = 0
    @ColorInt
    private var nameColor: Int = Color.BLACK
    // Zero means the remark text from the layout is left unchanged.
    @StringRes
    private var remarkRes: Int = 0
    @ColorInt
    private var remarkColor: Int = Color.GRAY
    private var isRightIn = true


    override fun getViewId(): Int =
        R.layout.layout_item

    init {

        // Width matches the parent and height is fixed to the tab_height dimension; mView is
        // accessed with a safe call.
        mView?.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.getDimensionPixelOffset(R.dimen.tab_height)
        )

        // Attributes must be read first because initView only applies the field values.
        initAttrs(attrs)
        initView()

    }

    private fun initAttrs(attrs: AttributeSet?) {
        // A view created in code has no attrs, so the fields keep their defaults: no icon,
        // unchanged texts, black name and gray remark.
        attrs?.let {
            val ta =
                mContext.obtainStyledAttributes(it, R.styleable.CustomItem)
            try {
                isIcon = ta.getBoolean(R.styleable.CustomItem_is_icon, true)

                iconRes =
                    ta.getResourceId(
                        R.styleable.CustomItem_item_icon,
                        R.mipmap.icon_search
                    )
                nameRes =
                    ta.getResourceId(
                        R.styleable.CustomItem_item_name,
                        R.string.btn_about_us
                    )
                nameColor =
                    ta.getColor(
                        R.styleable.CustomItem_item_color,
                        ContextCompat.getColor(mContext, R.color.colorTitle)
                    )

                remarkRes =
                    ta.getResourceId(
                        R.styleable.CustomItem_item_remark,
                        0
                    )
                remarkColor =
                    ta.getColor(
                        R.styleable.CustomItem_item_remark_color,
                        ContextCompat.getColor(mContext, R.color.colorSubTitle)
                    )
                isRightIn =
                    ta.getBoolean(R.styleable.CustomItem_item_is_right, true)

            } finally {
                // Recycled in finally so the TypedArray is released even if reading an attribute
                // throws.
                ta.recycle()
            }
        }
    }

    private fun initView() {
        // The icon shows only when the flag is on and a non-zero resource was set.
        if (isIcon && iconRes != 0) {
            iv_icon.visibility = View.VISIBLE
            iv_icon.setImageResource(iconRes)
        } else {
            iv_icon.visibility = View.GONE
        }
        if (nameRes != 0) {
            tv_name.setText(nameRes)
        }
        tv_name.setTextColor(nameColor)
        if (remarkRes != 0) {
            tv_remark.setText(remarkRes)
        }
        tv_remark.setTextColor(remarkColor)
        if (isRightIn) {
            iv_right_in.visibility = View.VISIBLE
        } else {
            iv_right_in.visibility = View.GONE
        }
    }

    fun isShowRight(isShow:Boolean){
        iv_right_in.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setItemName(@StringRes nameRes:Int){
        tv_name.setText(nameRes)
    }

    fun setItemName(name:String){
        tv_name.text = name
    }

    fun setRemark(@StringRes remarkRes:Int){
        tv_remark.setText(remarkRes)
    }

    fun setRemark(remark:String){
        tv_remark.text = remark
    }

    // Takes an already resolved color value; pass resource ids to setRemarkColorRes instead.
    fun setRemarkColor(@ColorInt colorRes:Int){
        tv_remark.setTextColor(colorRes)
    }

    fun setRemarkColorRes(@ColorRes colorRes:Int){
        tv_remark.setTextColor(ContextCompat.getColor(mContext,colorRes))
    }

    // Left empty because all setup happens in the init block.
    override fun initViewAndData() {

    }
}
