package com.vellario.tms.ui.user.widget

import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.ui.user.viewmodel.impl.ForgetPasswordVMImpl
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.BitmapUtil
import com.qcloud.qclib.utils.StringUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Describe：找回登录密码（手机号、图形验证码、短信验证码、两次新密码）
 */
class ForgetPasswordActivity : BaseActivity<ForgetPasswordVMImpl>() {

    /**
     * 短信验证码倒计时
     */
    private var mTimer: Disposable? = null

    override fun getLayoutId(): Int = R.layout.activity_forget_password

    override fun initViewModel(): Class<ForgetPasswordVMImpl> = ForgetPasswordVMImpl::class.java

    override fun initViewAndData() {
        watch(R.id.et_phone) { mViewModel?.phone = it }
        watch(R.id.et_pic_code) { mViewModel?.picCode = it }
        watch(R.id.et_code) { mViewModel?.smsCode = it }
        watch(R.id.et_password) { mViewModel?.password = it }
        findViewById<AppCompatImageView>(R.id.iv_bottom).setOnClickListener { mViewModel?.onBtnClick(it.id) }
        findViewById<AppCompatTextView>(R.id.tv_code).setOnClickListener { mViewModel?.onBtnClick(it.id) }
        findViewById<AppCompatTextView>(R.id.btn_submit).setOnClickListener {
            val again = findViewById<AppCompatEditText>(R.id.et_password_again).text?.toString() ?: ""
            if (StringUtil.isNotBlank(mViewModel?.password) && mViewModel?.password != again) {
                QToast.show(this, R.string.toast_password_not_same)
            } else {
                mViewModel?.onBtnClick(it.id)
            }
        }
        mViewModel?.onBtnClick(R.id.iv_bottom)
    }

    override fun bindData() {
        mViewModel?.showLoading?.observe(this, Observer { if (it) startLoadingDialog() else stopLoadingDialog() })
        mViewModel?.toastValue?.observe(this, Observer { QToast.show(this, it) })
        mViewModel?.loadPicCode?.observe(this, Observer {
            val loading = findViewById<AppCompatImageView>(R.id.iv_loading)
            loading.visibility = if (it) View.VISIBLE else View.GONE
            findViewById<AppCompatImageView>(R.id.iv_bottom).visibility = if (it) View.GONE else View.VISIBLE
            (loading.drawable as AnimationDrawable).run { if (it) start() else stop() }
        })
        mViewModel?.refreshPicCode?.observe(this, Observer {
            val picCode = findViewById<AppCompatImageView>(R.id.iv_bottom)
            if (it.isHandle && StringUtil.isNotBlank(it.message)) {
                picCode.setImageBitmap(BitmapUtil.base64ToBitmap(it.message))
            } else {
                if (!it.isHandle) QToast.show(this, it.message)
                picCode.setImageResource(R.mipmap.icon_no_data)
            }
        })
        mViewModel?.getCodeRes?.observe(this, Observer {
            QToast.show(this, it.message)
            if (it.isHandle) startTimer() else mViewModel?.onBtnClick(R.id.iv_bottom)
        })
        mViewModel?.submitRes?.observe(this, Observer {
            QToast.show(this, it.message)
            // 新密码已生效，回到登录页用新密码登录
            if (it.isHandle) finish()
        })
    }

    private fun watch(id: Int, set: (String) -> Unit) {
        findViewById<AppCompatEditText>(id).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = set(s?.toString() ?: "")
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * 60 秒内不能再次获取短信验证码
     */
    private fun startTimer() {
        val btnCode = findViewById<AppCompatTextView>(R.id.tv_code)
        btnCode.isEnabled = false
        mTimer?.dispose()
        mTimer = Flowable.interval(1, TimeUnit.SECONDS)
            .take(60)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                btnCode.isEnabled = true
                btnCode.setText(R.string.btn_get_code)
            }
            .subscribe { btnCode.text = String.format(getString(R.string.btn_get_code_after), 59 - it) }
    }

    override fun onDestroy() {
        mTimer?.dispose()
        super.onDestroy()
    }

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, ForgetPasswordActivity::class.java))
        }
    }
}
