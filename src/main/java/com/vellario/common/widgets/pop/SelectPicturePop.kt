/*
 * Popup with camera, album and cancel buttons, sized to four fifths of the screen width and
 * sliding up from the bottom. Camera and album clicks pass the clicked view to the inherited
 * onPopWindowViewClick and then close the popup. Cancel only closes it, with no callback.
 */
package com.vellario.common.widgets.pop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.R
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.ScreenUtil

class SelectPicturePop(context: Context) : BasePopupWindow(context) {

    init {
        // Integer math: on a 1080-pixel-wide screen this gives 1080 * 4 / 5 = 864 pixels.
        // Multiplying first matters, because 4 / 5 alone truncates to 0.
        setWidth(ScreenUtil.getScreenWidth(mContext) * 4 / 5)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    override fun getViewId(): Int {
        return R.layout.pop_select_picture
    }

    override fun getAnimId(): Int {
        return R.style.AnimationPopupWindow_bottom_to_up
    }

    private fun initView() {
        mView?.let {
            it.findViewById<AppCompatTextView>(R.id.btn_camera)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        // Here the callback fires before dismiss, so the receiver runs while this
                        // popup is still showing.
                        onPopWindowViewClick?.onViewClick(v!!)
                        dismiss()
                    }
                })

            }
        }

        mView?.let {
            it.findViewById<AppCompatTextView>(R.id.btn_album)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        onPopWindowViewClick?.onViewClick(v!!)
                        dismiss()
                    }
                })
            }
        }

        mView?.let {
            it.findViewById<AppCompatTextView>(R.id.btn_cancel)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                    }
                })

            }
        }
    }
}
