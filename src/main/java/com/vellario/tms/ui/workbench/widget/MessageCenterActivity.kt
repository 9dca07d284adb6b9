/*
 * Switches one container between a conversation screen and a message screen using a radio group.
 * initViewAndData reads TYPE, installs the listeners and then checks one button, and the radio
 * group listener shows the matching fragment. Each fragment is created on first use, and the same
 * instance is passed to replaceFragment on later switches.
 */
package com.vellario.tms.ui.workbench.widget

import android.content.Context
import android.content.Intent
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.widget.AppCompatImageView

import com.vellario.chat.ui.fragment.widget.ConversationFragment
import com.vellario.common.base.BaseActivity
import com.vellario.common.ui.fragment.MessageFragment
import com.vellario.tms.R
import com.vellario.tms.ui.workbench.viewmodel.impl.MessageCenterVMImpl

class MessageCenterActivity : BaseActivity<MessageCenterVMImpl>() {

    private var mConverFrg: ConversationFragment? = null
    private var mMessageFrg: MessageFragment? = null

    override fun initViewModel(): Class<MessageCenterVMImpl> = MessageCenterVMImpl::class.java

    override fun initViewAndData() {
        // TYPE 2 opens on messages; any other value, including a missing extra, opens on
        // conversations.
        val type = intent.getIntExtra("TYPE", 1)
        // The listeners must be installed before a button is checked, or that first check would
        // show no fragment.
        initView()
        if (type == 2) {
            findViewById<RadioButton>(R.id.btn_message).isChecked = true
        } else {
            findViewById<RadioButton>(R.id.btn_conversation).isChecked = true
        }

    }

    private fun initView() {
        findViewById<AppCompatImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // Only the two listed ids react; any other checked id leaves the container as it is.
        findViewById<RadioGroup>(R.id.rg_message).setOnCheckedChangeListener { _, id ->
            when (id) {
                com.vellario.chat.R.id.btn_conversation -> {
                    showConversation()
                }
                com.vellario.chat.R.id.btn_message -> {
                    showMessage()
                }
            }
        }
    }

    private fun showConversation() {
        if (mConverFrg == null) mConverFrg = ConversationFragment()
        replaceFragment(mConverFrg!!, R.id.fragment_message, false)
    }

    private fun showMessage() {
        if (mMessageFrg == null) mMessageFrg = MessageFragment()
        replaceFragment(mMessageFrg!!, R.id.fragment_message, false)
    }

    companion object {
        /**
         * Puts type under the TYPE key read in initViewAndData; pass 2 to open on messages.
         */
        fun openActivity(context: Context, type: Int) {
            val intent = Intent(context, MessageCenterActivity::class.java)
            intent.putExtra("TYPE", type)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_message_center
}
