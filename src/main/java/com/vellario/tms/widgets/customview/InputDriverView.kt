/*
 * Driver entry form that copies the typed name and phone into a bound BindDriverBean. When the
 * typed phone equals the user's stored phone, it offers to bind the user as their own driver.
 * bindDriver has to be called first; until then currBean is null and edits are dropped. Each phone
 * edit rechecks the match. The reused tip dialog clears both fields whichever button is pressed,
 * and on confirm it also opens BindMyselfToDriverActivity.
 */
package com.vellario.tms.widgets.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.vellario.common.beans.BindDriverBean
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.tms.R
import com.vellario.tms.ui.mine.widget.BindMyselfToDriverActivity
import com.qcloud.qclib.base.BaseLinearLayout
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.utils.SharedUtil
import com.qcloud.qclib.utils.StringUtil
import timber.log.Timber

/**
 * Description: 输入司机信息布局
 */
class InputDriverView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    BaseLinearLayout(context, attrs, defStyleAttr) {

    override fun getViewId(): Int = R.layout.layout_input_driver

    private var currBean: BindDriverBean? = null

    private var mTipDialog: TipDialog? = null

    /**
     * When true, a phone number that matches the user's own never shows the bind-myself dialog.
     */
    private var isOneself = false

    override fun initViewAndData() {
        findViewById<AppCompatEditText>(R.id.et_name).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is stored as an empty string, so name never becomes null here.
                currBean?.name = s?.toString() ?: ""
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        findViewById<AppCompatEditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                currBean?.tel = s?.toString() ?: ""

                // Also runs when the dialog clears the field with setText(""), which rechecks an
                // empty number against the stored phone.
                showBindMyself(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
    }

    private fun showBindMyself(tel: String) {
        // The stored phone is read again on every edit, so changes to user_tel take effect without
        // rebinding.
        val myTel = SharedUtil.getString("user_tel")

        Timber.e("tel = $tel, myTel = $myTel")

        if (StringUtil.isEquals(tel, myTel) && !isOneself) {
            // The dialog is created once. Its texts and listener are set again before each show,
            // which replaces the previous listener.
            if (mTipDialog == null) mTipDialog = TipDialog(mContext)

            mTipDialog?.setTitleRes(R.string.tip_bind_driver_with_me_title)
            mTipDialog?.setTipRes(R.string.tip_bind_driver_with_me_content2)
            mTipDialog?.setCancelBtn(R.string.btn_do_not_bind)
            mTipDialog?.setConfirmBtn(R.string.btn_confirm_bind)
            mTipDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
                override fun onBtnClick(view: View) {
                    // The confirm button id comes from com.vellario.staff.R, not this module's R.
                    if (view.id == com.vellario.staff.R.id.btn_confirm) {
                        // Clearing the fields re-enters both watchers and updates currBean with
                        // empty values.
                        findViewById<AppCompatEditText>(R.id.et_name).setText("")
                        findViewById<AppCompatEditText>(R.id.et_phone).setText("")

                        BindMyselfToDriverActivity.openActivity(mContext)
                    } else {
                        findViewById<AppCompatEditText>(R.id.et_name).setText("")
                        findViewById<AppCompatEditText>(R.id.et_phone).setText("")
                    }
                }
            })

            mTipDialog?.show()
        }
    }

    /**
     * Only stores references. The bean's current values are not copied into the fields.
     */
    fun bindDriver(bean: BindDriverBean, isOneself: Boolean) {
        this.currBean = bean
        this.isOneself = isOneself
    }
}
