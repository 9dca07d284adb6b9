/*
 * A Toolbar that inflates the custom_toolbar layout into itself and sets up a title, back button,
 * right icon, right text button and user-info block. XML attributes are read first, and the views
 * are then shown, hidden and filled from those flags. The public setters change only the views
 * afterwards. Back, right-icon and right-button clicks all go to one OnBtnClickListener. If no
 * listener is set, a back click finishes the hosting Activity.
 */
package com.vellario.common.widgets.toolbar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.vellario.common.R
import com.vellario.common.base.BaseApplication
import com.qcloud.qclib.utils.SharedUtil
import kotlinx.android.synthetic.main.custom_toolbar.view.*

class CustomToolbar @JvmOverloads constructor(
        private val mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : Toolbar(mContext, attrs, defStyleAttr), View.OnClickListener {

    // One listener is shared by the back, right-icon and right-button clicks. While it is null,
    // back finishes the Activity and right-side clicks are ignored.
    private var onBtnClickListener: OnBtnClickListener? = null

    fun setOnBtnClickListener(listener: OnBtnClickListener?) {
        onBtnClickListener = listener
    }

    interface OnBtnClickListener {
        fun onBtnClick(view: View)
    }

    // 控制开关
    private var isBack = true
    private var isTitle = true
    private var isRightIcon: Boolean = false
    private var isRightBtn: Boolean = false
    private var isUserInfo: Boolean = false
    // 配置资源
    private var backIcon: Int = 0
    private var titleText = 0
    private var titleColor = Color.WHITE
    private var rightIcon: Int = 0
    private var rightBtn: Int = 0
    private var barBackground: Int = 0
    private var toolbarView: View? = null

    // initAttrs must run before initBar, because initBar reads the fields that initAttrs fills.
    init {
        initAttrs(attrs)
        initBar()
    }

    // With null attrs the field initializers stand: title and back are on, while the right icon,
    // right button and user info are off.
    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = mContext.obtainStyledAttributes(it, R.styleable.CustomBar)
            try {
                isBack = typedArray.getBoolean(R.styleable.CustomBar_is_back, true)
                backIcon = typedArray.getResourceId(R.styleable.CustomBar_back_icon, R.mipmap.icon_back)
                isTitle = typedArray.getBoolean(R.styleable.CustomBar_is_title, true)
                titleText = typedArray.getResourceId(R.styleable.CustomBar_title_text, R.string.app_name)
                titleColor = typedArray.getColor(R.styleable.CustomBar_title_color, Color.WHITE)
                isRightIcon = typedArray.getBoolean(R.styleable.CustomBar_is_right_icon, false)
                rightIcon = typedArray.getResourceId(R.styleable.CustomBar_right_icon, R.mipmap.icon_setting)
                isRightBtn = typedArray.getBoolean(R.styleable.CustomBar_is_right_btn, false)
                rightBtn = typedArray.getResourceId(R.styleable.CustomBar_right_btn, R.string.btn_edit)
                isUserInfo = typedArray.getBoolean(R.styleable.CustomBar_is_user_info, false)
                barBackground = typedArray.getResourceId(R.styleable.CustomBar_bar_background, R.color.colorPrimary)
            } finally {
                // Recycling in finally returns the typed array even if one of the reads throws.
                typedArray.recycle()
            }
        }
    }

    private fun initBar() {
        // Inflating against a throwaway LinearLayout with attachToRoot false lets the layout
        // params resolve. The view is then added with match-parent width and appbar_height height.
        toolbarView = LayoutInflater.from(mContext).inflate(R.layout.custom_toolbar, LinearLayout(mContext), false)
        addView(toolbarView!!, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, resources.getDimensionPixelOffset(R.dimen.appbar_height)))
        when (isTitle) {
            true -> {
                tv_title.visibility = View.VISIBLE
                // A titleText of 0 means no string resource, so the layout's own text is kept.
                if (titleText != 0) tv_title.setText(titleText)
                tv_title.setTextColor(titleColor)
            }
            else -> tv_title.visibility = View.GONE
        }
        when (isBack) {
            true -> {
                btn_back.visibility = View.VISIBLE
                btn_back.setImageResource(backIcon)
                btn_back.setOnClickListener(this)
            }
            else -> btn_back.visibility = View.GONE
        }
        when (isRightIcon) {
            true -> {
                iv_right.visibility = View.VISIBLE
                iv_right.setImageResource(rightIcon)
                iv_right.setOnClickListener(this)
            }
            else -> iv_right.visibility = View.GONE
        }
        when (isRightBtn) {
            true -> {
                btn_right.visibility = View.VISIBLE
                btn_right.setText(rightBtn)
                btn_right.setOnClickListener(this)
            }
            else -> btn_right.visibility = View.GONE
        }
        // The right button's listener is set even when isRightBtn is false, so a click still works
        // if the button is later shown through isRightBtn(true).
        btn_right.setOnClickListener(this)
        when (isUserInfo) {
            true -> {
                layout_user_info.visibility = View.VISIBLE
                showUserInfo()
            }
            else -> layout_user_info.visibility = View.GONE
        }
        layout_bar.setBackgroundResource(barBackground)
    }

    fun setTitleText(title: String) {
        tv_title?.text = title
    }

    // Callers also set the title as the property titleRes; this serves them under other JVM names.
    var titleRes: Int
        @JvmName("titleResOf") get() = titleText
        @JvmName("assignTitleRes") set(value) {
            setTitleRes(value)
        }

    // Storing the id lets the titleRes getter read it back. setTitleText does not touch titleText,
    // so after a string title the getter still returns the last id.
    fun setTitleRes(titleRes: Int) {
        titleText = titleRes
        tv_title?.setText(titleRes)
    }

    fun setRightBtnRes(rightTextRes: Int) {
        btn_right?.setText(rightTextRes)
    }

    // Changes visibility only; the isRightBtn field and the button text stay as they were.
    fun isRightBtn(isDisplay: Boolean) {
        if (isDisplay) {
            btn_right.visibility = View.VISIBLE
        } else {
            btn_right.visibility = View.GONE
        }
    }

    // -1 hides the icon, and any other value is used as a drawable id. For example,
    // setRightIcon(-1) gives GONE, and setRightIcon(R.mipmap.icon_setting) shows it and
    // re-registers the click.
    fun setRightIcon(rightIcon: Int) {
        when (rightIcon) {
            -1 -> iv_right.visibility = View.GONE
            else -> {
                iv_right.visibility = View.VISIBLE
                iv_right.setImageResource(rightIcon)
                iv_right.setOnClickListener(this)
            }
        }
    }

    fun setBarBackground(resId: Int) {
        layout_bar.setBackgroundResource(resId)
    }

    // Maps the stored user_type (default 1) to a tag: 2 is driver, 3 is carrier, 4 is dispatcher,
    // and 1 or any other value gives an empty tag. The name is shown only while
    // BaseApplication.isLogin() is true. It can be called again to refresh the block.
    fun showUserInfo() {
        val userType = SharedUtil.getInt("user_type", 1)
        val workTag: String = when (userType) {
            2 -> "司机"
            3 -> "承运人"
            4 -> "调度员"
            else -> ""
        }
        tv_user_tag.text = workTag
        tv_user_name.text = when (BaseApplication.isLogin()) {
            true -> SharedUtil.getString("user_name", "")
            else -> ""
        }
    }

    // For back, the listener is used if set; otherwise the Activity is finished with its
    // transition, or nothing happens if the context is not an Activity.
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.btn_back -> {
                    if (null != onBtnClickListener) {
                        onBtnClickListener!!.onBtnClick(v)
                    } else if (mContext is Activity) {
                        ActivityCompat.finishAfterTransition(mContext as Activity)
                    }
                }
                R.id.iv_right, R.id.btn_right -> {
                    onBtnClickListener?.onBtnClick(v)
                }
            }
        }
    }
}
