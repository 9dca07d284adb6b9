/*
 * Prompt dialog with optional cancel and confirm buttons; each button reports its click to the
 * inherited listener and then closes the dialog. setPrivacyTip turns a fixed phrase in the privacy
 * text into a blue link. Tapping the link also closes the dialog and reports tv_tip as the clicked
 * view, so the listener can tell it apart from the buttons. Setting a button's text also makes
 * that button visible.
 */
package com.vellario.common.widgets.dialog

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.core.content.ContextCompat

import com.vellario.common.R
import com.qcloud.qclib.base.CommonDialog

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.dialog_tip.*

class TipDialog(context: Context): CommonDialog(context) {

    override fun getViewId() = R.layout.dialog_tip

    override fun initDialog() {
        btn_cancel.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
        btn_confirm.setOnClickListener {
            onDialogBtnClickListener?.onBtnClick(it)
            dismiss()
        }
    }

    fun setTitleText(title: String) {
        tv_title.text = title
    }

    fun setTitleRes(titleRes: Int) {
        tv_title.setText(titleRes)
    }

    fun setTitle(str: String) {
        tv_title.text = str
    }

    fun setTip(tip: String) {
        tv_tip.text = tip
    }

    fun setTipRes(tipRes: Int) {
        tv_tip.setText(tipRes)
    }

    fun setPrivacyTip() {
        val blueColor = ContextCompat.getColor(mContext, R.color.colorBlue)
        val allTip = mContext.getString(R.string.tip_privacy_content)
        val spannableString = SpannableString(allTip)
        // Every match of this fixed phrase in the privacy text becomes a link. If the phrase never
        // appears, the loop body never runs and tv_tip keeps its previous text.
        val pattern = Pattern.compile("《用户协议与隐私政策》")
        val matcher = pattern.matcher(allTip)
        while (matcher.find()) {
            val clickableSpan = object: ClickableSpan() {
                override fun onClick(widget: View) {
                    dismiss()
                    onDialogBtnClickListener?.onBtnClick(tv_tip)
                }
            }
            // Both spans cover exactly the match, and the exclusive flags keep text inserted at
            // either edge outside them.
            spannableString.setSpan(clickableSpan, matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(blueColor), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tv_tip.text = spannableString
            // Without a link movement method, the TextView would not pass taps on to the clickable
            // span.
            tv_tip.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun setCancelBtn(name: String) {
        btn_cancel.text = name
        showCancel(true)
    }

    fun setCancelBtn(nameRes: Int) {
        btn_cancel.setText(nameRes)
        showCancel(true)
    }

    fun setConfirmBtn(name: String) {
        btn_confirm.text = name
        showConfirm(true)
    }

    fun setConfirmBtn(nameRes: Int) {
        btn_confirm.setText(nameRes)
        showConfirm(true)
    }

    // view_right is shown and hidden together with the cancel button, just as showConfirm pairs
    // view_left with the confirm button.
    fun showCancel(isShow: Boolean) {
        if (isShow) {
            view_right.visibility = View.VISIBLE
            btn_cancel.visibility = View.VISIBLE
        } else {
            view_right.visibility = View.GONE
            btn_cancel.visibility = View.GONE
        }
    }

    fun showConfirm(isShow: Boolean) {
        if (isShow) {
            view_left.visibility = View.VISIBLE
            btn_confirm.visibility = View.VISIBLE
        } else {
            view_left.visibility = View.GONE
            btn_confirm.visibility = View.GONE
        }
    }
}
