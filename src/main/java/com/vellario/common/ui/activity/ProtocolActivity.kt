/*
 * Shows an agreement page on top of the web activity base. The type passed to openActivity picks
 * the title and is stored on the view model, loadData asks the view model for the content, and the
 * observers set up in bindData either render it or report a load error.
 */
package com.vellario.common.ui.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.vellario.common.enums.ProtocolType
import com.vellario.common.ui.activity.viewmodel.impl.ProtocolVMImpl

/**
 * 协议
 */
class ProtocolActivity: BaseWebActivity<ProtocolVMImpl>() {

    override fun initViewModel(): Class<ProtocolVMImpl> {
        return ProtocolVMImpl::class.java
    }

    override fun initTitle(): String {
        // When the extra is missing, the register type is used; the same value sets both the title
        // and the view model's type.
        val type = intent.getIntExtra("TYPE", ProtocolType.REGISTER.key)
        mViewModel?.type = type
        return ProtocolType.valueOf(type).value
    }

    override fun loadData() {
        mViewModel?.getProtocol()
    }

    override fun getBtnNameRes(): Int {
        return -1
    }

    override fun bindData() {
        super.bindData()
        // Each emitted value replaces the page content, and an error passes only its message to
        // loadErr.
        mViewModel?.protocolValue?.observe(this, Observer {
            refreshContent(it)
        })
        mViewModel?.errorValue?.observe(this, Observer {
            loadErr(it.message)
        })
    }

    companion object {
        fun openActivity(context: Context, type: Int) {
            val intent = Intent(context, ProtocolActivity::class.java).apply {
                putExtra("TYPE", type)
            }
            context.startActivity(intent)
        }
    }

}
