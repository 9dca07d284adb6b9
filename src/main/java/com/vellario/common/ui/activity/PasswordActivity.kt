/*
 * Provides a six-digit keypad entry screen that subclasses complete by supplying initTitle and
 * finishInput and optionally onBtnClick. Each digit press appends the button's label to the
 * password string and mirrors it into one of six slot views, and delete removes the last digit and
 * blanks its slot. The string and the six slots must stay in step, because the current length of
 * password decides which slot is written or cleared. When the sixth digit arrives the full string
 * goes to finishInput, and subclasses can react with clearPassword, setTip, setErrTip and showBtn.
 */
package com.vellario.common.ui.activity

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.compatible.BaseViewModel
import kotlinx.android.synthetic.main.activity_password.*

abstract class PasswordActivity<VM: BaseViewModel>: BaseActivity<VM>(), View.OnClickListener {

    // Digits entered so far; its length, from 0 to 6, is also the index of the next empty slot.
    private var password = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_password
    }

    override fun initViewAndData() {
        toolbar.setTitleText(initTitle())
        initButton()
    }

    /**
     * 初始化按钮
     */
    private fun initButton() {
        btn_zero.setOnClickListener(this)
        btn_one.setOnClickListener(this)
        btn_two.setOnClickListener(this)
        btn_three.setOnClickListener(this)
        btn_four.setOnClickListener(this)
        btn_five.setOnClickListener(this)
        btn_six.setOnClickListener(this)
        btn_seven.setOnClickListener(this)
        btn_eight.setOnClickListener(this)
        btn_nine.setOnClickListener(this)
        btn_delete.setOnClickListener(this)
        btn_reset.setOnClickListener {
            onBtnClick()
        }
    }

    // A digit button passes its own label text as the digit, so each button's text must be exactly
    // the digit to append; clicks from any other view id do nothing.
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three,
                    R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven,
                    R.id.btn_eight, R.id.btn_nine -> {
                addNum((v as AppCompatTextView).text)
            }
            R.id.btn_delete -> {
                deleteNum()
            }
        }
    }

    /**
     * 输入数字
     */
    private fun addNum(num: CharSequence) {
        // Once six digits are held, further presses are ignored until deleteNum or clearPassword
        // shortens the string.
        if (password.length >= 6) return
        // The length before appending picks the slot, e.g. with "12" held the length is 2, so the
        // next digit goes into tv_third_num.
        when (password.length) {
            0 -> tv_first_num.text = num
            1 -> tv_second_num.text = num
            2 -> tv_third_num.text = num
            3 -> tv_fourth_num.text = num
            4 -> tv_fifth_num.text = num
            5 -> tv_sixth_num.text = num
        }
        password += num
        // The string is not cleared after finishInput, so a subclass must call clearPassword
        // before a fresh entry can start.
        if (password.length == 6) {
            finishInput(password)
        }
    }

    /**
     * 删除数字
     */
    private fun deleteNum() {
        // Blanks the slot at index length minus one and drops the last character, e.g. "123"
        // becomes "12" and tv_third_num is emptied; at length 0 nothing happens.
        when (password.length) {
            1 -> {
                tv_first_num.text = ""
                password = ""
            }
            2 -> {
                tv_second_num.text = ""
                password = password.substring(0, 1)
            }
            3 -> {
                tv_third_num.text = ""
                password = password.substring(0, 2)
            }
            4 -> {
                tv_fourth_num.text = ""
                password = password.substring(0, 3)
            }
            5 -> {
                tv_fifth_num.text = ""
                password = password.substring(0, 4)
            }
            6 -> {
                tv_sixth_num.text = ""
                password = password.substring(0, 5)

            }
        }
    }

    /**
     * 清空密码
     */
    protected fun clearPassword() {
        // Resetting the string together with all six slots makes addNum start again at the first
        // slot.
        password = ""
        tv_first_num.text = ""
        tv_second_num.text = ""
        tv_third_num.text = ""
        tv_fourth_num.text = ""
        tv_fifth_num.text = ""
        tv_sixth_num.text = ""
    }

    protected abstract fun initTitle(): String


    // Receives exactly six characters, since addNum calls it only when the length reaches 6.
    protected abstract fun finishInput(password: String)

    /**
     * 点击底部按钮
     */
    protected open fun onBtnClick() {}

    /**
     * 设置提示
     */
    protected fun setTip(tip: String) {
        tv_tip.text = tip
    }

    /**
     * 是否显示底部按钮
     */
    protected fun showBtn(isShow: Boolean) {
        // GONE also frees the button's space in the layout, unlike INVISIBLE.
        btn_reset.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 设置错误提示
     */
    protected fun setErrTip(tip: String) {
        tv_error_tip.text = tip
    }
}
