/*
 * Lets the user pick a bank from a list loaded on demand, enter a card number, save it, and return
 * a masked copy of the number to the caller. The caller starts the screen through
 * openActivityForResult with the owner's name. initView reads that name and wires the bank field,
 * and the first focus on that field asks the view model for banks. The observers in bindData then
 * fill the suggestion adapter from the result. Submitting runs check, which copies the fields into
 * shared state, and the confirm dialog passes that state to save; an error value flagged as
 * handled ends the screen through toResult.
 */
package com.vellario.tms.ui.user.widget

import android.app.Activity
import android.content.Intent
import android.view.View

import androidx.lifecycle.Observer

import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.BankNameBean
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.tms.R
import com.vellario.tms.adapters.MyArrayAdapter
import com.vellario.tms.ui.user.viewmodel.impl.InputBankVMImpl
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.activity_edit_bank.*

import timber.log.Timber

/**
 * 录入银行卡信息
 */
class EditBankActivity : BaseActivity<InputBankVMImpl>() {

    companion object {
        const val CARD_OWNER = "CARD_OWNER"
        const val CARD_NUM = "CARD_NUM"
        /**
         * Only the owner's name travels in; the result comes back under the given request code
         * with the masked number stored as CARD_NUM.
         */
        fun openActivityForResult(activity: Activity, cardOwner: String?, code: Int) {
            val gotoIntent = Intent(activity, EditBankActivity::class.java)
            gotoIntent.putExtra(CARD_OWNER, cardOwner)
            activity.startActivityForResult(gotoIntent, code)
        }
    }

    private var mAdapter: MyArrayAdapter<String>? = null

    // 银行列表
    private val mListBank = mutableListOf<BankNameBean>()
    private var cardOwner = ""
    /**
     * Set only when a suggestion is tapped, and check refuses to submit unless the typed name
     * still equals this bank's value.
     */
    private var currBank: BankNameBean? = null
    private var bankName: String = ""
    private var openBank: String = ""

    private var cardNum: String = ""
    private var mConfirmDialog: TipDialog? = null

    override fun initViewModel(): Class<InputBankVMImpl>? {
        return InputBankVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_bank
    }

    override fun initViewAndData() {
        initView()
    }

    override fun bindData() {
        super.bindData()
        // Each emitted bank list replaces mListBank and hands its names to showBankDialog for the
        // adapter.
        mViewModel?.listBank?.observe(this, Observer {
            stopLoadingDialog()
            mListBank.clear()
            mListBank.addAll(it)
            showBankDialog()
        })
        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(this, it.message)
            // Only errors marked as handled finish the screen with a result; any other error just
            // shows its message and leaves the form open.
            if (it.isHandle) {
                toResult()
            }
        })
    }

    private fun initView() {
        cardOwner = intent.getStringExtra(CARD_OWNER) ?: ""
        tv_owner.text = cardOwner
        mAdapter = MyArrayAdapter<String>(this, R.layout.item_of_bank_name, arrayListOf())
        et_bank_name.setAdapter(mAdapter)
        et_bank_name.setOnItemClickListener { parent, view, position, id ->
            currBank = getSelectBank(mAdapter?.getItem(position))
        }

        // Banks load lazily on the first focus; once mListBank holds entries, later focus changes
        // send no request.
        et_bank_name.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus && mListBank.isEmpty()) {
                startLoadingDialog()
                mViewModel?.loadBank()
            }
        }
        btn_submit.setOnClickListener {
            val checked = check()
            if (checked) {
                showConfirmDialog()
            }
        }
    }

    private fun showBankDialog() {
        if (mListBank.isEmpty()) {
            QToast.show(this, "暂无银行可选")
            return
        }
        val list = mutableListOf<String>()
        for (bank in mListBank) {
            list.add(bank.value ?: "")
        }
        // addAll appends to whatever the adapter already holds rather than replacing it.
        mAdapter?.addAll(list)
    }

    /**
     * Returns the first bank whose value matches the given name, or null when none matches.
     */
    private fun getSelectBank(bankName: String?): BankNameBean? {
        mListBank.forEach {
            if (StringUtil.isEquals(bankName, it.value)) {
                return it
            }
        }
        return null
    }

    private fun check(): Boolean {
        bankName = et_bank_name.text?.toString()?.trim() ?: ""
        openBank = et_open_bank.text?.toString()?.trim() ?: ""
        cardNum = et_card_num.text?.toString()?.trim() ?: ""
        if (StringUtil.isBlank(bankName)) {
            QToast.show(this, R.string.hint_input_bank_name)
            return false
        }
        // Editing the text after tapping a suggestion does not clear currBank, so the name is
        // compared again; picking a bank and then changing one letter fails here.
        if (currBank == null || !StringUtil.isEquals(bankName, currBank?.value?.trim())) {
            QToast.show(this, "请输入正确的银行")
            return false
        }
        if (StringUtil.isBlank(cardNum)) {
            QToast.show(this, R.string.hint_input_bank_num)
            return false
        }
        val length = cardNum.length
        // Only the length is checked: 16 to 19 characters pass, while 15 or 20 fail.
        if (length in 16..19) {
            return true
        }
        QToast.show(this, "请输入正确的银行卡号")
        return false
    }

    private fun showConfirmDialog() {
        // The dialog is built once and reused, but its texts and listener are set again on every
        // show.
        if (mConfirmDialog == null) {
            mConfirmDialog = TipDialog(this)
        }
        mConfirmDialog?.setTitleRes(R.string.tip_title)
        mConfirmDialog?.setTipRes(R.string.tip_ocr_confirm)
        mConfirmDialog?.setCancelBtn(R.string.btn_check_again)
        mConfirmDialog?.setConfirmBtn(R.string.btn_confirm)
        mConfirmDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                // Only the confirm button acts; it starts the save with the tapped bank and the
                // fields that check stored.
                if (view.id == com.vellario.staff.R.id.btn_confirm) {
                    startLoadingDialog()
                    mViewModel?.save(
                        cardOwner,
                        currBank?.id ?: "", currBank?.value ?: "",
                        openBank,
                        cardNum
                    )
                }
            }
        })
        mConfirmDialog?.show()
    }

    private fun toResult() {
        val sb = StringBuilder()
        val length = cardNum.length
        // Keeps the first and last four characters around four asterisks, so 1234567890123456
        // becomes 1234****3456; a number of four or fewer characters yields an empty string.
        if (length > 4) {
            val substring = cardNum.substring(0, 4)
            sb.append(substring)
            sb.append("****")
            val substring1 = cardNum.substring(length - 4)
            sb.append(substring1)
        }
        Timber.e("cardNum = $sb")
        val intent = Intent()
        intent.putExtra(CARD_NUM, sb.toString())
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
