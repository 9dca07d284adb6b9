/*
 * Shows a notice page. The text of v1 gets a two-character prefix coloured with 0, which is fully
 * transparent ARGB, so the prefix acts as an indent. Tapping v2 opens LoginActivity with
 * USER_CLASSIFY passed on unchanged, then closes this page.
 */
package com.vellario.tms.ui.user.widget

import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.vellario.common.base.BaseActivity
import com.vellario.common.compatible.BaseViewModel
import com.vellario.tms.R

/**
 * 通知页面
 */
class NoticeActivity : BaseActivity<NoticeActivity.NoticeVmImpl>() {

    /**
     * Empty view model, since the page keeps no state beyond the intent extra.
     */
    class NoticeVmImpl : BaseViewModel()

    override fun initViewModel(): Class<NoticeVmImpl> {
        return NoticeVmImpl::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice
    }

    override fun initViewAndData() {
        val v1 = findViewById<AppCompatTextView>(R.id.v1)
        val string = "缩进" + v1.text.toString()
        val span = SpannableStringBuilder(string)
        span.setSpan(ForegroundColorSpan(0), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Characters 2 to 8, the first six of v1's original text, are sized to 24dp; setSpan
        // throws if that text has fewer than six characters.
        span.setSpan(AbsoluteSizeSpan(24, true), 2, 8, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        v1.text = span

        // Is -1 when the extra is absent, and is forwarded as is.
        val userClassify = intent.getIntExtra("USER_CLASSIFY", -1)
        findViewById<View>(R.id.v2).setOnClickListener {
            Intent(this, LoginActivity::class.java).also {
                it.putExtra("USER_CLASSIFY", userClassify)
                startActivity(it)
            }
            // Finishing removes the notice from the back stack.
            finish()
        }
    }
}
