/*
 * Collects a phone number, a picture captcha, an SMS code, a password and an agreement flag for
 * registration. Each field is copied into InputPhoneVMImpl as the user types, and every button
 * click is passed to its onBtnClick by view id. The fragment then reacts to the view model's
 * LiveData streams: the loading dialog, the captcha spinner, the captcha image, the SMS-code
 * result, the submit result and plain toasts. A successful SMS-code request starts a 60-second
 * countdown held in mGetCodeThread. A failed submit, onStop or the countdown's end resets it, and
 * the captcha is re-requested on resume, on a failed SMS request and when the countdown finishes.
 */
package com.vellario.tms.ui.user.widget

import android.graphics.drawable.AnimationDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer

import com.alibaba.android.arouter.launcher.ARouter
import com.vellario.common.base.BaseFragment
import com.vellario.common.enums.ProtocolType
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.InputPhoneVMImpl
import com.qcloud.qclib.beans.RxBusEvent
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.BitmapUtil
import com.qcloud.qclib.utils.KeyBoardUtil
import com.qcloud.qclib.utils.StringUtil

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_input_phone.*

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

/**
 * 检测输入手机号fragment
 */
class InputPhoneFragment : BaseFragment<InputPhoneVMImpl>(), View.OnClickListener {

    /**
     * Subscriber of the running countdown; when it is non-null and not disposed a countdown is
     * live, which startTimer checks to avoid starting a second one.
     */
    private var mGetCodeThread: DisposableSubscriber<Long>? = null
    /**
     * Frame animation taken from iv_loading in initView; it stays null until then, hence the safe
     * calls.
     */
    private var mDrawableAnimation: AnimationDrawable? = null

    override fun initViewModel(): Class<InputPhoneVMImpl> {
        return InputPhoneVMImpl::class.java
    }

    override fun beginLoad() {
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_input_phone
    }

    override fun initViewAndData() {
        initView()
    }

    override fun onResume() {
        super.onResume()
        // Asks for a fresh captcha every time the fragment resumes, through the same id-based call
        // that tapping the captcha image makes.
        mViewModel?.onBtnClick(R.id.iv_pic_code)
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.showLoading?.observe(this, Observer { show ->
            if (show)
                startLoadingDialog()
            else
                stopLoadingDialog()
        })
        // While loadPicCode is true the spinner replaces the captcha image; false stops the
        // animation and swaps them back.
        mViewModel?.loadPicCode?.observe(this, Observer { loading ->
            if (loading) {
                iv_loading.visibility = View.VISIBLE
                iv_pic_code.visibility = View.GONE
                mDrawableAnimation?.start()
            } else {
                mDrawableAnimation?.stop()
                iv_loading.visibility = View.GONE
                iv_pic_code.visibility = View.VISIBLE
            }
        })
        // With isHandle true, a non-blank message is decoded as a base64 image and a blank one
        // shows the no-data icon; on failure the message is toasted and the no-data icon is shown.
        mViewModel?.refreshPicCode?.observe(this, Observer { res ->
            if (res.isHandle)
                if (StringUtil.isNotBlank(res.message))
                    iv_pic_code.setImageBitmap(BitmapUtil.base64ToBitmap(res.message))
                else
                    iv_pic_code.setImageResource(R.mipmap.icon_no_data)
            else {
                QToast.show(mContext, res.message)
                iv_pic_code.setImageResource(R.mipmap.icon_no_data)
            }
        })
        // On success the toast is shown and the 60-second countdown starts; on failure the captcha
        // is re-requested after the toast.
        mViewModel?.getCodeRes?.observe(this, Observer { res ->
            if (res.isHandle) {
                QToast.show(mContext, res.message)
                startTimer()
            } else {
                QToast.show(mContext, res.message)
                mViewModel?.onBtnClick(R.id.iv_pic_code)
            }
        })
        // A successful submit posts an RxBusEvent with id_register_upload_id_card to EventBus
        // subscribers; a failure also re-enables the get-code button through stopTimer.
        mViewModel?.submitRes?.observe(this, Observer { res ->
            if (res.isHandle) {
                QToast.show(mContext, R.string.toast_operation_success)
                EventBus.getDefault().post(RxBusEvent.newBuilder(R.id.id_register_upload_id_card).build())
            } else {
                QToast.show(mContext, res.message)
                stopTimer()
            }
        })
        mViewModel?.toastValue?.observe(this, Observer { msg ->
            QToast.show(mContext, msg)
        })
    }

    private fun initView() {
        // Throws ClassCastException if iv_loading's drawable in the layout is not an
        // AnimationDrawable.
        mDrawableAnimation = iv_loading.drawable as AnimationDrawable
        btn_get_code.setOnClickListener(this)
        iv_pic_code.setOnClickListener(this)
        btn_submit.setOnClickListener(this)

        // Each watcher copies the whole text into its view model field after every edit, and a
        // null Editable becomes an empty string, so the view model holds the current input.
        et_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                mViewModel?.phone = content
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_pic_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                mViewModel?.picCode = content
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                mViewModel?.phoneCode = content
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        et_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val content = s?.toString() ?: ""
                mViewModel?.password = content
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        // Mirrors the checkbox state into isAgree on every toggle.
        cb_agree.setOnCheckedChangeListener { buttonView, isChecked ->
            mViewModel?.isAgree = isChecked
        }
        tv_member_agreement.setOnClickListener {
            // Opens the protocol page through ARouter, with ProtocolType.REGISTER.key under the
            // extra name TYPE.
            ARouter.getInstance().build("/common/ProtocolActivity")
                .withInt("TYPE", ProtocolType.REGISTER.key)
                .withTransition(R.anim.left_right_in, R.anim.left_right_out)
                .navigation()
        }
    }

    /**
     * 计时器
     */
    private fun startTimer() {
        // Returns early while a countdown is still live, so repeated success results don't stack
        // timers; a disposed subscriber is simply replaced.
        if (mGetCodeThread != null) {
            if (!mGetCodeThread!!.isDisposed) {
                Timber.e("TAG", "getCodeThread has init ")
                return
            }
        }

        // The button stays disabled until stopTimer or onError enables it again.
        btn_get_code.isEnabled = false
        mGetCodeThread = object : DisposableSubscriber<Long>() {
            override fun onNext(aLong: Long?) {
                if (aLong != null) {
                    val textFormat = getString(R.string.btn_get_code_after)
                    // interval emits 0 to 59, so the label counts down from 60 to 1; for example,
                    // the third tick has aLong 2 and shows 58.
                    btn_get_code.text = String.format(textFormat, 60 - aLong)
                }
            }

            // On error only the button is restored, without refreshing the captcha.
            override fun onError(t: Throwable) {
                btn_get_code.isEnabled = true
                btn_get_code.text = getString(R.string.btn_get_code)
            }

            // Runs after the 60th tick: it resets the button and requests a new captcha.
            override fun onComplete() {
                stopTimer()
                mViewModel?.onBtnClick(R.id.iv_pic_code)
            }
        }

        // The first tick arrives one second after subscription and take(60) completes after 60
        // ticks; observeOn the main thread lets the subscriber touch btn_get_code.
        Flowable.interval(1, TimeUnit.SECONDS)
            .take(60)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(mGetCodeThread as DisposableSubscriber<Long>)
    }

    /**
     * 停止计时器
     */
    private fun stopTimer() {
        // Can be called with no countdown running: the button label and enabled state are always
        // restored, and only a live subscriber is disposed.
        btn_get_code.isEnabled = true
        btn_get_code.text = getString(R.string.btn_get_code)

        if (mGetCodeThread?.isDisposed == false)
            mGetCodeThread?.dispose()
    }

    override fun onClick(v: View?) {
        if (v == null)
            return
        // Hides the keyboard before the click is handled.
        if (KeyBoardUtil.isKeyBoardShow(activity!!)) {
            KeyBoardUtil.hideKeybord(mContext!!, et_verify_code)
        }
        mViewModel?.onBtnClick(v.id)
    }

    override fun onStop() {
        super.onStop()
        // A countdown stopped here is not resumed; on return the button is ready again and
        // onResume fetches a new captcha.
        stopTimer()
        mDrawableAnimation?.stop()
    }
}
