/*
 * LinearLayout that intercepts every touch event while setIntercept(true) is in effect, so its
 * children receive none. Otherwise it uses the default interception.
 */
package com.qc.support.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.LinearLayoutCompat

open class InterceptLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    private var mFlag = false
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (mFlag) mFlag else super.onInterceptTouchEvent(ev)
    }


    fun setIntercept(flag: Boolean) {
        mFlag = flag
    }
}
