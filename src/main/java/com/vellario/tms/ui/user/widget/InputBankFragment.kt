/*
 * Collects bank card details (holder, bank, opening branch and card number), checks them, asks for
 * confirmation and then saves them through the view model. The bank field is a dropdown that is
 * filled lazily: the first focus with an empty cache calls loadBank, and the listBank observer
 * fills mListBank and the adapter. Picking an item sets currBank, and check() later insists that
 * the typed bank text still equals it. check() copies the trimmed inputs into the fields that the
 * confirm dialog's save call reads, so it must run before showConfirmDialog. Errors flagged
 * isHandle also post an EventBus event tagged id_register_book_path.
 */
package com.vellario.tms.ui.user.widget

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.vellario.common.base.BaseFragment
import com.vellario.common.beans.BankNameBean
import com.vellario.common.widgets.dialog.TipDialog
import com.vellario.tms.R
import com.vellario.tms.adapters.MyArrayAdapter
import com.vellario.tms.ui.user.viewmodel.impl.InputBankVMImpl
import com.qcloud.qclib.base.CommonDialog
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil

import kotlinx.android.synthetic.main.fragment_input_bank.*

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * 填写银行卡信息
 */
class InputBankFragment : BaseFragment<InputBankVMImpl>() {
    companion object {
        /**
         * A null holder is allowed, and it leaves the owner field editable in initView.
         */
        fun newInstance(cardHolder: String?): InputBankFragment {
            val fragment = InputBankFragment()
            val bundle = Bundle()
            bundle.putString("CARD_HOLDER", cardHolder)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * An empty cache means the banks have not been loaded yet, so focusing the bank field loads
     * them.
     */
    private val mListBank = mutableListOf<BankNameBean>()
    private var mAdapter: MyArrayAdapter<String>? = null
    private var mConfirmDialog: TipDialog? = null

    /**
     * initView declares a local with the same name, so this field is set only by check().
     */
    private var carOwner = "" //持卡人
    private var bankName = "" //银行名称
    private var openBank = "" //开户行
    private var cardNum = "" //卡号
    /**
     * This is set only by a dropdown click. Typing in the bank field leaves it unchanged, which is
     * why check() compares the two.
     */
    private var currBank: BankNameBean? = null

    override fun initViewModel(): Class<InputBankVMImpl>? {
        return InputBankVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_input_bank
    }

    override fun beginLoad() {
    }

    override fun initViewAndData() {
        initView()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.listBank?.observe(this, Observer {
            // Each of the three observers closes the loading dialog opened before loadBank or
            // save.
            stopLoadingDialog()
            mListBank.clear()
            mListBank.addAll(it)
            showBankDialog()
        })

        mViewModel?.toastValue?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it)
        })

        mViewModel?.getErrorValue()?.observe(this, Observer {
            stopLoadingDialog()
            QToast.show(mContext, it.message)
            if (it.isHandle) {
                EventBus.getDefault().post(
                    RxBusEvent.newBuilder(R.id.id_register_book_path)
                        .build()
                )
            }
        })
    }

    private fun initView() {
        val carOwner = arguments?.getString("CARD_HOLDER")

        et_owner.setText(carOwner)
        // The owner field can be edited only when StringUtil.isBlank finds no passed-in holder.
        et_owner.isEnabled = StringUtil.isBlank(carOwner)

        mAdapter =
            MyArrayAdapter(this.mContext, R.layout.item_of_bank_name, mutableListOf<String>())
        et_bank_name.setAdapter(mAdapter)
        et_bank_name.setOnItemClickListener { _, _, position, _ ->
            currBank = getSelectBank(mAdapter?.getItem(position))
            Timber.e("bankName = ${currBank?.value}")
        }

        et_bank_name.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus) {
                    // The banks are loaded only while the cache is empty. After a successful load,
                    // later focus changes do nothing.
                    if (mListBank.isEmpty()) {
                        startLoadingDialog()
                        mViewModel?.loadBank()
                    }
                }
            }
        }

        btn_next.setOnClickListener {
            if (check()) {
                showConfirmDialog()
            }
        }
    }

    /**
     * 将银行列表填入下拉适配器
     */
    private fun showBankDialog() {
        // An empty result leaves the cache empty, so the next focus tries loading again.
        if (mListBank.isEmpty()) {
            QToast.show(mContext, "暂无银行可选")
            return
        }

        val list = mutableListOf<String>()
        mListBank.forEach {
            // A null bank name becomes an empty entry, so adapter positions still line up with
            // mListBank.
            list.add(it.value ?: "")
        }
        mAdapter?.addAll(list)
    }


    private fun getSelectBank(bankName: String?): BankNameBean? {
        mListBank.forEach {
            if (StringUtil.isEquals(bankName, it.value)) {
                return it
            }
        }

        return null
    }

    private fun check(): Boolean {
        carOwner = et_owner.text?.toString()?.trim() ?: ""
        bankName = et_bank_name.text?.toString()?.trim() ?: ""
        openBank = et_open_bank.text?.toString()?.trim() ?: ""
        cardNum = et_card_num.text?.toString()?.trim() ?: ""

        if (StringUtil.isBlank(carOwner)) {
            QToast.show(mContext, R.string.hint_input_card_owner)
            return false
        }

        if (StringUtil.isBlank(bankName)) {
            QToast.show(mContext, R.string.hint_input_bank_name)
            return false
        }

        // If the user picks a bank and then edits the text, the two no longer match and the input
        // is rejected.
        if (currBank == null || !StringUtil.isEquals(bankName, currBank?.value?.trim())) {
            QToast.show(mContext, "请输入正确的银行")
            return false
        }

        if (StringUtil.isBlank(cardNum)) {
            QToast.show(mContext, R.string.hint_input_bank_num)
            return false
        }

        // The trimmed length must be from 16 to 19 inclusive. For example, 15 characters are
        // rejected and 19 are accepted.
        if (cardNum.length < 16 || cardNum.length > 19) {
            QToast.show(mContext, "请输入正确的银行卡号")
            return false
        }

        return true
    }

    private fun showConfirmDialog() {
        // The dialog is built once and reused, and its texts and listener are set again on each
        // show.
        if (mConfirmDialog == null) {
            mConfirmDialog = TipDialog(mContext!!)
        }
        mConfirmDialog?.setTitleRes(R.string.tip_title)
        mConfirmDialog?.setTipRes(R.string.tip_ocr_confirm)
        mConfirmDialog?.setCancelBtn(R.string.btn_check_again)
        mConfirmDialog?.setConfirmBtn(R.string.btn_confirm)
        mConfirmDialog?.setOnDialogBtnClickListener(object : CommonDialog.OnDialogBtnClickListener {
            override fun onBtnClick(view: View) {
                when (view.id) {
                    // Only the confirm button saves. The bank id and name come from currBank, not
                    // from the typed text.
                    com.vellario.staff.R.id.btn_confirm -> {
                        startLoadingDialog()
                        mViewModel?.save(
                            cardHolder = carOwner,
                            bankId = currBank?.id ?: "",
                            bankName = currBank?.value ?: "",
                            openBank = openBank,
                            cardNo = cardNum)
                    }
                }
            }
        })
        mConfirmDialog?.show()
    }

}
