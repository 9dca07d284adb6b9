/*
 * Collects a six-digit password from an on-screen keypad in a screen-wide popup, echoing each
 * digit into one of six text slots. Every digit key goes through onClick to addNum, which fills
 * the slot picked by the current password length and appends the key's text. At six characters,
 * addNum reports the password to onFinishListener and dismisses. deleteNum empties the last filled
 * slot and trims password to match. The overridden dismiss always runs clearData, so the slots and
 * the password reset however the popup closes.
 */
package com.vellario.common.widgets.pop

import android.content.Context
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.R
import com.qcloud.qclib.base.BasePopupWindow
import com.qcloud.qclib.utils.ScreenUtil

/**
 * 输入密码
 */
class InputPasswordPop(context: Context) : BasePopupWindow(context), View.OnClickListener {

    override fun getViewId(): Int = R.layout.pop_input_password

    override fun getAnimId(): Int = R.style.AnimationPopupWindow_bottom_to_up

    /**
     * 第一位数字
     */
    private var tvFirstNum: AppCompatTextView? = null

    /**
     * 第二位数字
     */
    private var tvSecondNum: AppCompatTextView? = null

    /**
     * 第三位数字
     */
    private var tvThirdNum: AppCompatTextView? = null

    /**
     * 第四位数字
     */
    private var tvFourthNum: AppCompatTextView? = null

    /**
     * 第五位数字
     */
    private var tvFifthNum: AppCompatTextView? = null

    /**
     * 第六位数字
     */
    private var tvSixthNum: AppCompatTextView? = null

    /**
     * Holds the digits typed so far; its length selects the next slot in addNum and the slot to
     * clear in deleteNum. Reaching six dismisses the popup, which resets it.
     */
    private var password = ""

    /**
     * initView runs in the constructor and reads mView, so it relies on mView already being set.
     * If mView is null, every lookup yields null and no key is wired.
     */
    init {
        width = ScreenUtil.getScreenWidth(mContext)
        height = WindowManager.LayoutParams.WRAP_CONTENT
        initView()
    }

    private fun initView() {
        tvFirstNum = mView?.findViewById(R.id.tv_first_num)
        tvSecondNum = mView?.findViewById(R.id.tv_second_num)
        tvThirdNum = mView?.findViewById(R.id.tv_third_num)
        tvFourthNum = mView?.findViewById(R.id.tv_fourth_num)
        tvFifthNum = mView?.findViewById(R.id.tv_fifth_num)
        tvSixthNum = mView?.findViewById(R.id.tv_sixth_num)

        //忘记密码
        mView?.findViewById<AppCompatTextView>(R.id.tv_forget_password)?.setOnClickListener {
            // Dismissing first clears any partly typed digits, and only then is the listener told.
            dismiss()
            onFinishListener?.onForgetClick()
        }

        //键盘
        mView?.findViewById<AppCompatTextView>(R.id.btn_zero)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_one)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_two)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_three)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_four)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_five)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_six)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_seven)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_eight)?.setOnClickListener(this)
        mView?.findViewById<AppCompatTextView>(R.id.btn_nine)?.setOnClickListener(this)
        mView?.findViewById<AppCompatImageButton>(R.id.btn_delete)?.setOnClickListener {
            deleteNum()
        }
    }

    /**
     * Each key's own label text is taken as the digit, so tapping btn_seven appends whatever that
     * button displays. The cast holds for the ten digit keys wired to this handler, while the
     * delete button uses its own lambda.
     */
    override fun onClick(v: View?) {
        v?.let {
            val valueString = (it as AppCompatTextView).text
            addNum(valueString)
        }
    }

    /**
     * 添加数字
     */
    private fun addNum(num: CharSequence) {
        // For example, with password "12" the length is 2, so the third slot shows the digit and
        // password becomes "12" plus that digit.
        when (password.length) {
            0 -> {
                tvFirstNum?.text = num
            }
            1 -> {
                tvSecondNum?.text = num
            }
            2 -> {
                tvThirdNum?.text = num
            }
            3 -> {
                tvFourthNum?.text = num
            }
            4 -> {
                tvFifthNum?.text = num
            }
            5 -> {
                tvSixthNum?.text = num
            }
        }
        password += num
        // The listener is called before dismiss, so it receives the full password before clearData
        // empties it.
        if (password.length == 6) {
            //输完密码
            onFinishListener?.onFinish(password)
            dismiss()
        }
    }

    /**
     * 删除数字
     */
    private fun deleteNum(){
        // Length 0 does nothing. There is no branch for 6 because a full password has already been
        // cleared. For example, at "1234" the fourth slot empties and password becomes "123".
        when (password.length) {
            1 -> {
                tvFirstNum?.text = ""
                password = ""
            }
            2 -> {
                tvSecondNum?.text = ""
                password = password.substring(0, 1)
            }
            3 -> {
                tvThirdNum?.text = ""
                password = password.substring(0, 2)
            }
            4 -> {
                tvFourthNum?.text = ""
                password = password.substring(0, 3)
            }
            5 -> {
                tvFifthNum?.text = ""
                password = password.substring(0, 4)
            }
        }
    }

    /**
     * clearData runs after super.dismiss, on every dismissal, including the one addNum triggers.
     */
    override fun dismiss() {
        super.dismiss()
        clearData()
    }

    /**
     * 重置内容
     */
    private fun clearData(){
        password = ""
        tvFirstNum?.text = ""
        tvSecondNum?.text = ""
        tvThirdNum?.text = ""
        tvFourthNum?.text = ""
        tvFifthNum?.text = ""
        tvSixthNum?.text = ""
    }

    /**
     * 输完密码的监听
     */
    interface OnFinishListener{
        fun onFinish(password:String)
        fun onForgetClick()
    }

    /**
     * Receives the finished password and the forgot-password tap. When it is null, entry still
     * completes and the popup still dismisses.
     */
    var onFinishListener:OnFinishListener? = null


}
