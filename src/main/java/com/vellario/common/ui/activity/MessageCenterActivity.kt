/*
 * Hosts MessageFragment in the fragment_message container as soon as the view is set up;
 * openActivity starts this screen from any Context with a plain explicit Intent.
 */
package com.vellario.common.ui.activity

import android.content.Context
import android.content.Intent

import com.vellario.common.R
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.activity.viewmodel.impl.MessageCenterVMImpl
import com.vellario.common.ui.fragment.MessageFragment

/**
 * 消息中心
 */
class MessageCenterActivity : BaseActivity<MessageCenterVMImpl>() {

    override fun getLayoutId(): Int {
        return R.layout.activity_common_message
    }

    override fun initViewModel() = MessageCenterVMImpl::class.java

    override fun initViewAndData() {
        replaceFragment(MessageFragment(), R.id.fragment_message,false)
    }

    companion object {
        fun openActivity(context: Context) {
            context.startActivity(Intent(context, MessageCenterActivity::class.java))
        }
    }

}
