/*
 * Full-width popup that slides up from the bottom and offers two text buttons, one for a phone
 * call and one for online chat. Each button closes the popup first and then passes the clicked
 * view to the inherited onPopWindowViewClick, so the caller tells the two actions apart by the
 * view's id.
 */
package com.vellario.common.widgets.pop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.R
import com.qcloud.qclib.base.BasePopupWindow

class SelectContactPop(context: Context) : BasePopupWindow(context) {

    init {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        initView()
    }

    override fun getViewId(): Int {
        return R.layout.pop_select_contact
    }

    override fun getAnimId(): Int {
        return R.style.AnimationPopupWindow_bottom_to_up
    }

    /**
     * Each handler is attached only when mView and that button both exist; a button missing from
     * the layout gets no listener. The callback runs after dismiss, so the receiver sees the popup
     * already closed.
     */
    private fun initView() {
        mView?.let {
            it.findViewById<AppCompatTextView>(R.id.btn_call_tel)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                        onPopWindowViewClick?.onViewClick(v!!)
                    }
                })

            }
        }

        mView?.let {
            it.findViewById<AppCompatTextView>(R.id.btn_chat_online)?.let {
                it.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dismiss()
                        onPopWindowViewClick?.onViewClick(v!!)
                    }
                })

            }
        }
    }
}
