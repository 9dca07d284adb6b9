/*
 * A single text field bound to one InputBean at a list position; whatever the user types is copied
 * into bean.value. Focus changes go to an external listener together with the field, the position
 * and the bean. bindData attaches the bean and sets the hint, the text, the input mode chosen by
 * the bean's inputType code and a maximum length.
 */
package com.vellario.common.widgets.customview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText

import com.vellario.common.R
import com.vellario.common.beans.InputBean
import com.vellario.common.utils.NumberCharKeyListener
import com.vellario.common.utils.PriceKeyListener
import com.qcloud.qclib.base.BaseLinearLayout
import kotlinx.android.synthetic.main.layout_input.view.*

class InputView @JvmOverloads constructor(context: Context,attrs: AttributeSet?=null,defStyleAttr:Int=0):BaseLinearLayout(context,attrs,defStyleAttr) {

    private var currBean: InputBean? = null

    // Stays -1 until bindData supplies a position.
    private var currPosition=-1

    var onInputViewFocusListener: OnInputViewFocusListener?=null

    override fun getViewId(): Int = R.layout.layout_input

    override fun initViewAndData() {
        et_value.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                currBean?.let {
                    // Null text is stored as an empty string.
                    it.value = s?.toString() ?: ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_value.onFocusChangeListener = object : View.OnFocusChangeListener{
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                // The bean passed here is null if focus changes before bindData has run.
                onInputViewFocusListener?.onFocus(findViewById(R.id.et_value),hasFocus,currPosition,currBean)
            }
        }
    }

    fun bindData(bean: InputBean,position:Int) {
        currBean = bean
        currPosition = position
        et_value.hint = bean.hint
        // This setText runs the watcher, so the new bean's value is immediately written back from
        // the shown text.
        et_value.setText(bean.value)
        // Code 1 gives a numeric keyboard, 2 uses PriceKeyListener, 3 uses NumberCharKeyListener,
        // and any other code gives multi-line text.
        when (bean.inputType){
            //数字
            1->{
                et_value.inputType =InputType.TYPE_CLASS_NUMBER
            }
            //货币
            2->{
                et_value.keyListener = PriceKeyListener()
            }
            3->{
                et_value.keyListener = NumberCharKeyListener()
            }
            else ->{
                et_value.inputType = InputType.TYPE_CLASS_TEXT
                et_value.setSingleLine(false)
            }
        }


        // A length of zero or below falls back to a 255-character cap. The new array replaces any
        // filters set earlier.
        if (bean.inputLength>0){
            et_value.filters = arrayOf(InputFilter.LengthFilter(bean.inputLength))
        }else{
            et_value.filters = arrayOf(InputFilter.LengthFilter(255))
        }

    }

    interface OnInputViewFocusListener{

        fun onFocus(view: EditText,hasFocus:Boolean,position:Int,bean: InputBean?)

    }

}
