package com.qc.support.subclass

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import java.lang.ref.WeakReference
import java.util.regex.Pattern

/**
 * @description edit text 数字输入限制
 */
class NumLimitTextWatcher(val min: Int, val max: Int, val editText: EditText) :
    TextWatcher {
    private val view: WeakReference<EditText> = WeakReference(editText)
    /**
     * Last accepted text. Rejected input is rolled back to it, and before any input is accepted
     * the rollback empties the field.
     */
    private var data: String? = null
    private var l: Int = 0
    private var location: Int = 0
    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        l = s?.length ?: 0
        location = view.get()?.selectionStart ?: 0
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Empty text is always allowed and is not stored, so data keeps the last non-empty value.
        if (!TextUtils.isEmpty(s.toString())) {
            // matches() needs the whole string to be digits, so a sign or decimal point is
            // rejected.
            val result = Pattern.compile("[0-9]*").matcher(s.toString()).matches()
            if (result) {
                // 超出Int范围的数字视为越界
                val integer = s.toString().toIntOrNull()
                // Example: with min 1 and max 100, typing "150" after "15" restores "15" and puts
                // the caret at the end. setText fires onTextChanged again with the accepted value.
                // A number below min is kept while another digit could still bring it into range;
                // a leading 0 is not.
                if (integer == null || max < integer || (min > integer && (integer == 0 || integer * 10L > max))) {
                    view.get()?.apply {
                        setText(data)
                        data?.apply {
                            if (this.isNotEmpty())
                                setSelection(this.length)
                        }
                    }
                } else {
                    s?.apply {
                        data = this.toString()
                    }
                }
            } else {
                view.get()?.apply {
                    setText(data)
                    data?.apply {
                        if (this.isNotEmpty())
                            setSelection(this.length)
                    }
                }
            }
        }
    }
}
