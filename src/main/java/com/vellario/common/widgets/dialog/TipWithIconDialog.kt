/*
 * Builds a tip dialog from the dialog_tip_with_icon layout, with a title, tip text, an icon and up
 * to two buttons. Each setter looks up its view by id on every call instead of keeping a
 * reference. The button label setters also make their button and its divider visible. Both buttons
 * pass the clicked view to the inherited onDialogBtnClickListener and then dismiss, so a listener
 * must check the view id to tell cancel from confirm.
 */
package com.vellario.common.widgets.dialog

import android.content.Context
import android.view.View

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.R
import com.qcloud.qclib.base.CommonDialog

/**
 * 带icon的弹窗
 */
class TipWithIconDialog(context: Context) : CommonDialog(context){
    override fun getViewId(): Int = R.layout.dialog_tip_with_icon

    override fun initDialog() {
        // Both buttons follow the same steps: the listener gets the view first, then the dialog
        // closes, even when no listener is set.
        findViewById<AppCompatTextView>(R.id.btn_cancel).setOnClickListener{
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
        findViewById<AppCompatTextView>(R.id.btn_confirm).setOnClickListener{
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
    }

    fun setTitleText(title:String){
        findViewById<AppCompatTextView>(R.id.tv_title).text = title
    }

    fun setTitleRes(@StringRes titleRes:Int){
        findViewById<AppCompatTextView>(R.id.tv_title).setText(titleRes)
    }

    fun setTip(tip:String){
        findViewById<AppCompatTextView>(R.id.tv_tip).text = tip
    }

    fun setTipRes(@StringRes tipRes:Int){
        findViewById<AppCompatTextView>(R.id.tv_tip).setText(tipRes)
    }

    fun setIcon(@DrawableRes iconRes:Int){
        findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(iconRes)
    }

    fun setCancelBtn(name:String){
        findViewById<AppCompatTextView>(R.id.btn_cancel).text = name
        // Giving the button a label also shows it, so callers need not call showCancel themselves.
        showCancel(true)
    }

    fun setCancelBtn(@StringRes nameRes:Int){
        findViewById<AppCompatTextView>(R.id.btn_cancel).setText(nameRes)
        showCancel(true)
    }

    fun setConfirmBtn(name:String){
        findViewById<AppCompatTextView>(R.id.btn_confirm).text = name
        showConfirm(true)
    }

    fun setConfirmBtn(@StringRes nameRes:Int){
        findViewById<AppCompatTextView>(R.id.btn_confirm).setText(nameRes)
        showConfirm(true)
    }

    /**
     * GONE, unlike INVISIBLE, also frees the icon's space in the layout.
     */
    fun showIcon(isShow:Boolean){
        if(isShow){
            findViewById<AppCompatImageView>(R.id.iv_icon).visibility = View.VISIBLE
        }else{
            findViewById<AppCompatImageView>(R.id.iv_icon).visibility = View.GONE
        }
    }

    /**
     * The cancel button is paired with view_right, and both always get the same visibility.
     */
    fun showCancel(isShow:Boolean){
        if(isShow){
            findViewById<View>(R.id.view_right).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.btn_cancel).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.view_right).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.btn_cancel).visibility = View.GONE
        }
    }

    /**
     * The confirm button is paired with view_left, the mirror of showCancel.
     */
    fun showConfirm(isShow:Boolean){
        if(isShow){
            findViewById<View>(R.id.view_left).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.btn_confirm).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.view_left).visibility = View.GONE
            findViewById<AppCompatTextView>(R.id.btn_confirm).visibility = View.GONE
        }
    }
}
