/*
 * Screen for a forgotten pay password: the user enters a phone number, a picture code and a
 * verification code, and a text watcher copies each field into the view model. Taps on
 * btn_get_code and iv_pic_code are forwarded by view id to onBtnClick. The view model answers
 * through LiveData observed in bindData, which drives the loading dialog, the picture-code spinner
 * and image, and toasts. A successful code request starts a 60-second countdown held in
 * mGetCodeThread, which startTimer, stopTimer and onStop share. btn_next opens PayPasswordActivity
 * directly.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.ForgetPasswordVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.BitmapUtil
import com.qcloud.qclib.utils.KeyBoardUtil
import com.qcloud.qclib.utils.StringUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_forget_pay_password.*
import timber.log.Timber

/**
 * 忘记支付密码界面
 */
class ForgetPasswordActivity : BaseActivity<ForgetPasswordVMImpl>(), View.OnClickListener {

    /**
     * Taken from iv_loading in initView; it is null before that, so the calls on it are null-safe.
     */
    private var mDrawableAnimation: AnimationDrawable? = null
    /**
     * Countdown subscriber. While it is non-null and not disposed, a countdown is running, and
     * startTimer checks this before starting another.
     */
    private var mGetCodeThread: DisposableSubscriber<Long>? = null

    override fun initViewModel(): Class<ForgetPasswordVMImpl> {
        return ForgetPasswordVMImpl::class.java
    }

    override fun initViewAndData() {
        initView()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.showLoading?.observe(this, Observer { showLoading ->
            if (showLoading) startLoadingDialog()
            else stopLoadingDialog()
        })

        mViewModel?.loadPicCode?.observe(this, Observer { load ->
            if (load) {
                iv_loading.visibility = View.VISIBLE
                iv_pic_code.visibility = View.GONE
                mDrawableAnimation?.start()
            } else {
                mDrawableAnimation?.stop()
                iv_loading.visibility = View.GONE
                iv_pic_code.visibility = View.VISIBLE
            }
        })

        // On success a non-blank message is decoded as base64 image data and a blank one shows the
        // placeholder; on failure the message is toasted and the placeholder is shown.
        mViewModel?.refreshPicCode?.observe(this, Observer { bean ->
            if (bean.isHandle) {
                if (StringUtil.isNotBlank(bean.message)) iv_pic_code.setImageBitmap(BitmapUtil.base64ToBitmap(bean.message))
                else iv_pic_code.setImageResource(R.mipmap.icon_no_data)
            } else {
                QToast.show(this, bean.message)
                iv_pic_code.setImageResource(R.mipmap.icon_no_data)
            }
        })

        mViewModel?.getCodeRes?.observe(this, Observer { bean ->
            if (bean.isHandle) {
                QToast.show(this, bean.message)
                startTimer()
            } else {
                QToast.show(this, bean.message)
                // Reloads the picture code through the same path as tapping the image.
                mViewModel?.onBtnClick(R.id.iv_pic_code)
            }
        })

        mViewModel?.submitRes?.observe(this, Observer { bean ->
            if (bean.isHandle) {
                QToast.show(this, R.string.toast_operation_success)
            } else {
                QToast.show(this, bean.message)
                // Re-enables btn_get_code and cancels any running countdown.
                stopTimer()
            }
        })

        mViewModel?.toastValue?.observe(this, Observer { toast ->
            QToast.show(this, toast)
        })
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        // The cast throws unless the layout gives iv_loading an AnimationDrawable.
        mDrawableAnimation = iv_loading.drawable as AnimationDrawable

        btn_get_code.setOnClickListener(this)
        iv_pic_code.setOnClickListener(this)
        btn_next.setOnClickListener {
            PayPasswordActivity.openActivity(this, true)
        }

        et_phone.addTextChangedListener(object : TextWatcher {
            // Each watcher copies the whole field on every change and turns null into an empty
            // string.
            override fun afterTextChanged(s: Editable?) { mViewModel?.phone = s?.toString() ?: "" }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        et_pic_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { mViewModel?.picCode = s?.toString() ?: "" }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        et_verify_code.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) { mViewModel?.phoneCode = s?.toString() ?: "" }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun startTimer() {
        // Returns early while a countdown is still active, so a second success response cannot
        // start a parallel timer.
        mGetCodeThread?.run {
            if (!isDisposed) {
                Timber.e("TAG", "getCodeThread has init ")
                return
            }
        }

        btn_get_code.isEnabled = false

        mGetCodeThread = object : DisposableSubscriber<Long>() {

            override fun onNext(aLong: Long?) {
                aLong?.run {
                    // interval emits 0 to 59, so the label counts from 60 down to 1: tick 0 shows
                    // 60 and tick 59 shows 1.
                    btn_get_code.text = String.format(getString(R.string.btn_get_code_after), (60 - aLong))
                }
            }

            override fun onError(t: Throwable) {
                btn_get_code.isEnabled = true
                btn_get_code.text = getString(R.string.btn_get_code)
            }

            // Runs after the sixtieth tick: it restores the button and requests a fresh picture
            // code.
            override fun onComplete() {
                stopTimer()
                mViewModel?.onBtnClick(R.id.iv_pic_code)
            }
        }

        // observeOn the main thread is needed because every callback updates btn_get_code.
        Flowable.interval(1, TimeUnit.SECONDS)
                .take(60) /**执行次数, 默认从0开始*/
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mGetCodeThread!!)
    }

    private fun stopTimer() {
        btn_get_code.isEnabled = true
        btn_get_code.text = getString(R.string.btn_get_code)

        // Null-safe, so stopTimer also works when no countdown was ever started, as from onStop or
        // a failed submit.
        mGetCodeThread?.run {
            if (!isDisposed) dispose()
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        v?.let {
            // Hides the keyboard before forwarding the id; only btn_get_code and iv_pic_code use
            // this listener.
            if (KeyBoardUtil.isKeyBoardShow(this)) KeyBoardUtil.hideKeybord(this, et_verify_code)

            mViewModel?.onBtnClick(v.id)
        }
    }

    /**
     * Leaving the screen cancels the countdown, so on return the button is enabled again.
     */
    override fun onStop() {
        super.onStop()
        stopTimer()
        mDrawableAnimation?.stop()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pay_password
    }

    companion object {

        fun openActivity(context: Context) {
            val intent = Intent(context, ForgetPasswordActivity::class.java)
            context.startActivity(intent)
        }
    }
}
