/*
 * Shows a route as a start place, an end place, a content text and, optionally, a distance or
 * vehicle number, writing into text views of the layout returned by getViewId. Every constructor
 * reaches the three-argument one, which reads the styled attributes once to pick a white style.
 * Callers then push text through one of the refreshData overloads. Each place name passes through
 * getAreaContent, which cuts it to a character limit and adds an ellipsis. In the five- and
 * six-argument overloads, the limit for the second-level name follows the length of the
 * first-level name.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.vellario.common.R
import com.qcloud.qclib.base.BaseLinearLayout

/**
 * @Description : 显示路线View
 */
class PathView : BaseLinearLayout {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // This runs after the super constructor returns, so the views it recolors must already be
        // present by then. Both shorter constructors delegate here, so every creation path applies
        // the attributes.
        initView(attrs)
    }

    override fun getViewId(): Int {
        return R.layout.layout_path
    }

    override fun initViewAndData() {
    }

    /**
     * 区分界面风格
     */
    private fun initView(attrs: AttributeSet?) {
        // When attrs is null, as with the one-argument constructor, the layout's own colors stay.
        attrs?.let {
            val typedArray =
                mContext!!.obtainStyledAttributes(attrs, R.styleable.PathView)
            try {
                /// 设置颜色
                val color = typedArray.getInt(R.styleable.PathView_color_value, 0)
                // Only the value 1 switches to white text and a white dashed line. The default 0
                // and any other value keep the layout's colors.
                if (color == 1) {//白色字体
                    val textColor = ContextCompat.getColor(mContext!!, R.color.white)
                    findViewById<AppCompatTextView>(R.id.tv_begin_province).setTextColor(textColor)
                    findViewById<AppCompatTextView>(R.id.tv_begin_city).setTextColor(textColor)
                    findViewById<AppCompatTextView>(R.id.tv_begin_area).setTextColor(textColor)
                    findViewById<AppCompatTextView>(R.id.tv_content).setTextColor(textColor)

                    findViewById<AppCompatTextView>(R.id.tv_end_province).setTextColor(textColor)
                    findViewById<AppCompatTextView>(R.id.tv_end_city).setTextColor(textColor)
                    findViewById<AppCompatTextView>(R.id.tv_end_area).setTextColor(textColor)

                    findViewById<View>(R.id.line_path)
                        .setBackgroundResource(R.drawable.line_dash_white)
                }
            } finally {
                // This runs in finally so the typed array is released even if a lookup throws.
                typedArray.recycle()
            }
        }
    }

    fun refreshData(
        sendFirst: String?,
        sendSecond: String?,
        receiveFirst: String?,
        receiveSecond: String?,
        content: String?
    ) {
        //名称的长度范围为1~5 （长度小于1的话默认为3，大于5的话默认为5）
        var sendFirstLength = 3
        // This sets the limit for the sending second-level name. It is the first-level length when
        // that is 1 to 5, 5 when longer, and 3 when empty or null. For example, "Xi" gives 2, so a
        // second-level name "Yanta" shows as "Ya…". An 8-character first-level name gives 5.
        sendFirst?.let {
            sendFirstLength = it.length
            if (1 > it.length || 5 < it.length) {
                sendFirstLength = if (it.length > 5) 5 else 3
            }
        }
        var receiveFirstLength = 3
        // The same rule applies on the receiving side and sets the limit for receiveSecond.
        receiveFirst?.let {
            receiveFirstLength = it.length
            if (1 > it.length || 5 < it.length) {
                receiveFirstLength = if (it.length > 5) 5 else 3
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_begin_city).text = getAreaContent(sendFirst)
        findViewById<AppCompatTextView>(R.id.tv_begin_area).text =
            getAreaContent(sendSecond, sendFirstLength)
        findViewById<AppCompatTextView>(R.id.tv_end_city).text = getAreaContent(receiveFirst)
        findViewById<AppCompatTextView>(R.id.tv_end_area).text =
            getAreaContent(receiveSecond, receiveFirstLength)
        // content is shown as given, without truncation.
        findViewById<AppCompatTextView>(R.id.tv_content).text = content
    }

    fun refreshData(
        sendFirst: String?,
        sendSecond: String?,
        receiveFirst: String?,
        receiveSecond: String?,
        content: String?,
        carNum: String?
    ) {
        //名称的长度范围为1~5 （长度小于1的话默认为3，大于5的话默认为5）
        var sendFirstLength = 3
        sendFirst?.let {
            sendFirstLength = it.length
            if (1 > it.length || 5 < it.length) {
                sendFirstLength = if (it.length > 5) 5 else 3
            }
        }
        var receiveFirstLength = 3
        receiveFirst?.let {
            receiveFirstLength = it.length
            if (1 > it.length || 5 < it.length) {
                receiveFirstLength = if (it.length > 5) 5 else 3
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_begin_city).text = getAreaContent(sendFirst)
        findViewById<AppCompatTextView>(R.id.tv_begin_area).text =
            getAreaContent(sendSecond, sendFirstLength)
        findViewById<AppCompatTextView>(R.id.tv_end_city).text = getAreaContent(receiveFirst)
        findViewById<AppCompatTextView>(R.id.tv_end_area).text =
            getAreaContent(receiveSecond, receiveFirstLength)
        findViewById<AppCompatTextView>(R.id.tv_content).text = content
        // carNum goes into the same tv_distance view that the four-argument overload fills with
        // distance.
        findViewById<AppCompatTextView>(R.id.tv_distance).text = carNum
    }

    /**
     * Only the first-level names and content are set here. The area and distance views keep
     * whatever an earlier call put there.
     */
    fun refreshData(beginCity: String?, endCity: String?, content: String?) {
        findViewById<AppCompatTextView>(R.id.tv_begin_city).text = getAreaContent(beginCity)
        findViewById<AppCompatTextView>(R.id.tv_end_city).text = getAreaContent(endCity)
        findViewById<AppCompatTextView>(R.id.tv_content).text = content
    }

    fun refreshData(beginCity: String?, endCity: String?, content: String?, distance: String?) {
        findViewById<AppCompatTextView>(R.id.tv_begin_city).text = getAreaContent(beginCity)
        findViewById<AppCompatTextView>(R.id.tv_end_city).text = getAreaContent(endCity)
        findViewById<AppCompatTextView>(R.id.tv_content).text = content
        findViewById<AppCompatTextView>(R.id.tv_distance).text = distance
    }

    /**
     * 超出最大长度时截断并加省略号
     */
    private fun getAreaContent(area: String?, maxLength: Int = 5): String? {
        // A null area counts as length 0 and is returned as null. A longer name keeps maxLength
        // characters plus the ellipsis, so "Guangzhou" with the default 5 becomes "Guang…", six
        // characters in all.
        return if ((area?.length ?: 0) > maxLength) {
            area?.substring(0, maxLength) + "…"
        } else {
            area
        }
    }
}
