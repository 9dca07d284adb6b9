/*
 * Shows a web page, taking the address from the URL extra and the title from the TITLE extra; the
 * !! on either throws if that extra is missing.
 */
package com.vellario.common.ui.activity

import com.vellario.common.ui.activity.viewmodel.impl.WebVMImpl

class WebActivity : BaseWebActivity<WebVMImpl>() {
    override fun getBtnNameRes(): Int = -1

    override fun loadData() {
        refreshUrl(intent.getStringExtra("URL")!!)
    }

    override fun initViewModel(): Class<WebVMImpl> {
        return WebVMImpl::class.java
    }

    override fun initTitle(): String = intent.getStringExtra("TITLE")!!
}
