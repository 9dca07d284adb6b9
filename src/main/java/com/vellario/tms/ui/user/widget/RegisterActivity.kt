/*
 * Shows each step of a registration flow as a fragment in one container, with the step chosen by
 * an integer status. The first step comes from the STATUS and CARD_HOLDER extras that openActivity
 * writes. After that, the view model's registerStep LiveData uses the same mapping, and its
 * uploadIdCard LiveData moves to the ID-card confirmation page or back to the upload page. Each
 * switch method sets the toolbar title, creates its fragment on first use, reuses it afterwards
 * and replaces the container's contents. refreshSelect keeps the step indicators matched to the
 * status.
 */
package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.widget.RadioButton
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.common.beans.SubmitIdCardBean
import com.vellario.common.widgets.toolbar.CustomToolbar
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.RegisterVMImpl
import com.qcloud.qclib.toast.QToast
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * 注册流程中的各个页面在这个Activity展示
 */
class RegisterActivity : BaseActivity<RegisterVMImpl>() {

    /**
     * Each step's fragment is held here after its first creation, so going back to a step reuses
     * the same instance rather than building a new one.
     */
    private var mInputPhoneFrg: InputPhoneFragment? = null
    private var mUploadIdCardFrg: UploadIdCardFragment? = null
    private var mIdCardConfirmFrg: IdCardConfirmFragment? = null
    private var mInputBankFrg: InputBankFragment? = null
    private var mBookPath: BookPathFragment? = null

    override fun initViewModel(): Class<RegisterVMImpl> {
        return RegisterVMImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initViewAndData() {
        // A missing STATUS extra defaults to 0, which falls to the else branch below and opens the
        // phone input step.
        val status = intent.getIntExtra("STATUS", 0)
        val bank = intent.getStringExtra("CARD_HOLDER")
        refreshSelect(status)
        when (status) {
            1 -> switchUploadIdCard()
            // The card holder taken from the intent only reaches InputBankFragment when that
            // fragment is first created, because switchInputBank builds it only once.
            2 -> switchInputBank(bank)
            3 -> switchBookPath()
            else -> switchInputPhone()
        }
    }

    override fun bindData() {
        super.bindData()
        // The mapping is the same as at launch: 1 goes to ID upload, 2 to bank input, 3 to the
        // book path step, and anything else to phone input. Status 4 checks two indicators in
        // refreshSelect but still takes the else branch here.
        mViewModel?.registerStep?.observe(this, androidx.lifecycle.Observer {
            refreshSelect(it)
            when (it) {
                1 -> switchUploadIdCard()
                2 -> switchInputBank(mViewModel?.cardHolder)
                3 -> switchBookPath()
                else -> switchInputPhone()
            }
        })

        // A null bean means there is no ID card data, so the user is sent back to the upload page
        // with a toast. A non-null bean opens the confirmation page with that data.
        mViewModel?.uploadIdCard?.observe(this, Observer {
            if(it != null){
                switchIdCardConfirm(it)
            }else{
                switchUploadIdCard()
                QToast.show(this,"请先上传身份证")
            }
        })
    }

    private fun switchInputPhone() {
        findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(R.string.title_register_to_carrier)
        if (mInputPhoneFrg == null) {
            mInputPhoneFrg = InputPhoneFragment()
        }
        replaceFragment(mInputPhoneFrg!!, R.id.fragment_register, false)
    }

    private fun switchUploadIdCard() {
        findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(R.string.title_register_upload_id)
        if (mUploadIdCardFrg == null) {
            mUploadIdCardFrg = UploadIdCardFragment()
        }
        replaceFragment(mUploadIdCardFrg!!, R.id.fragment_register, false)
    }

    private fun switchIdCardConfirm(bean:SubmitIdCardBean) {
        findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(R.string.title_register_confirm_id)
        if(mIdCardConfirmFrg == null){
            mIdCardConfirmFrg = IdCardConfirmFragment()
        }
        replaceFragment(mIdCardConfirmFrg!!, R.id.fragment_register, false)

        // 稍作延迟，等片段加载后再填充数据
        Observable.timer(100, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : io.reactivex.Observer<Long> {
                override fun onSubscribe(d: Disposable) {

                }


                override fun onNext(t: Long) {
                    mIdCardConfirmFrg?.initData(bean)
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {

                }

            })
    }

    private fun switchInputBank(cardHolder:String?) {
        findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(R.string.title_register_input_bank)
        if(mInputBankFrg == null){
            // cardHolder is read only here, on first creation. Later calls with another value
            // reuse the existing fragment unchanged.
            mInputBankFrg = InputBankFragment.newInstance(cardHolder)
        }
        replaceFragment(mInputBankFrg!!, R.id.fragment_register, false)
    }

    private fun switchBookPath() {
        findViewById<CustomToolbar>(R.id.toolbar).setTitleRes(R.string.title_register_book_path)
        if(mBookPath == null){
            mBookPath = BookPathFragment()
        }
        replaceFragment(mBookPath!!, R.id.fragment_register, false)
    }

    /**
     * The indicators are cumulative: each status checks its own step and every earlier one. For
     * example, status 2 checks phone, ID card and bank, and leaves book path unchecked. Values
     * outside 0–4 leave all four buttons as they were.
     */
    private fun refreshSelect(status: Int) {
        when (status) {
            0 -> {
                findViewById<RadioButton>(R.id.btn_input_phone).isChecked = true
                findViewById<RadioButton>(R.id.btn_id_card).isChecked = false
                findViewById<RadioButton>(R.id.btn_input_bank).isChecked = false
                findViewById<RadioButton>(R.id.btn_book_path).isChecked = false
            }
            1, 4 -> {
                findViewById<RadioButton>(R.id.btn_input_phone).isChecked = true
                findViewById<RadioButton>(R.id.btn_id_card).isChecked = true
                findViewById<RadioButton>(R.id.btn_input_bank).isChecked = false
                findViewById<RadioButton>(R.id.btn_book_path).isChecked = false
            }
            2 -> {
                findViewById<RadioButton>(R.id.btn_input_phone).isChecked = true
                findViewById<RadioButton>(R.id.btn_id_card).isChecked = true
                findViewById<RadioButton>(R.id.btn_input_bank).isChecked = true
                findViewById<RadioButton>(R.id.btn_book_path).isChecked = false
            }
            3 -> {
                findViewById<RadioButton>(R.id.btn_input_phone).isChecked = true
                findViewById<RadioButton>(R.id.btn_id_card).isChecked = true
                findViewById<RadioButton>(R.id.btn_input_bank).isChecked = true
                findViewById<RadioButton>(R.id.btn_book_path).isChecked = true
            }
        }
    }

    /**
     * Activity results are passed only to the upload fragment; no other fragment receives them
     * from here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mUploadIdCardFrg?.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * status picks the first step (0 or other values for phone, 1 for ID upload, 2 for bank, 3
         * for book path). cardHolder is sent as CARD_HOLDER and may be null.
         */
        fun openActivity(context: Context, status: Int,cardHolder:String? = null) {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("STATUS", status)
            intent.putExtra("CARD_HOLDER",cardHolder)
            context.startActivity(intent)
        }
    }
}
