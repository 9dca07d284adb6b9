/*
 * Restricts an EditText to a number with a limited count of integer digits and decimal places,
 * checked after each edit. It registers itself as its own TextWatcher. afterTextChanged() checks
 * the whole text and deletes one offending character, or, when the text passes, parses it into
 * value and notifies onValueChangeListener. The limits come from XML attributes, defaulting to 7
 * integer digits and 2 decimals.
 */
package com.qcloud.qclib.widget.customview

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.qcloud.qclib.R
import com.qcloud.qclib.utils.StringUtil

class NumberEditText @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle)
    : AppCompatEditText(context, attrs, defStyleAttr), TextWatcher {

    var value: Double = 0.0
    // numLength counts the characters before the dot, or the whole text without a dot;
    // decimalLength counts digits after the dot.
    private var numLength = 7
    private var decimalLength = 2

    var onValueChangeListener: OnValueChangeListener? = null

    init {
        initAttrs(context, attrs)
        // Asks for a numeric keyboard that allows a decimal point.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        this.addTextChangedListener(this)
    }

    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.NumberEditText).apply {

                try {
                    // 最大长度
                    numLength = getInteger(R.styleable.NumberEditText_max_length, 7)
                    // 小数点位数
                    decimalLength = getInteger(R.styleable.NumberEditText_decimal_length, 2)
                } finally {
                    recycle()
                }
            }
        }
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(text, start, before, count)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    // Each deletion edits s and triggers this method again, so the text is checked again after
    // every removal.
    override fun afterTextChanged(s: Editable?) {
        val tempStr = s?.toString() ?: "0"

        // 判断输入是否金额
        if (StringUtil.isMoneyStr(tempStr)) {

            val dotIndex = tempStr.indexOf(".")
            // Without a dot, dotIndex is -1 and this gives the full length, which is why the
            // dotIndex < 0 test comes first below.
            val decimalLength = tempStr.length - dotIndex - 1
            val numLength = if (dotIndex > 0) {
                tempStr.length - decimalLength - 1
            } else {
                tempStr.length
            }

            when {
                // E.g. with defaults, "1.234" has dotIndex 1 and 3 decimals, so the else branch
                // deletes index 4, leaving "1.23"; "12345678" has 8 integer digits and loses the
                // character at index 7.
                dotIndex < 0 || decimalLength <= this.decimalLength ->
                    when {
                        numLength > this.numLength -> s?.delete(numLength - 1, numLength)
                        else -> {
                            value = tempStr.toDouble()
                            onValueChangeListener?.onValueChange(value)
                        }
                    }
                else -> s?.delete(dotIndex + this.decimalLength + 1, dotIndex + this.decimalLength + 2)
            }
        } else {
            // Text rejected by isMoneyStr loses its last character, and value is not updated.
            if (tempStr.isNotEmpty()) {
                s?.delete(tempStr.length - 1, tempStr.length)
            }
        }
    }

    interface OnValueChangeListener {
        fun onValueChange(value: Double)
    }
}
