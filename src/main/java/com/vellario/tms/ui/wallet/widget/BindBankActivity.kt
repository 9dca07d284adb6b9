/*
 * Shows a list of input rows for binding a bank card, backed by an InputAdapter in list_info.
 * initViewAndData builds the list and then asks the view model for its content, while bindData
 * observes contentValue and replaces the adapter's rows with each new list; btn_finish just closes
 * the screen.
 */
package com.vellario.tms.ui.wallet.widget

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.vellario.common.adapters.InputAdapter
import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.ui.wallet.viewmodel.impl.BindBankVMImpl
import kotlinx.android.synthetic.main.activity_bind_bank.*

/**
 * 绑定银行卡
 */
class BindBankActivity : BaseActivity<BindBankVMImpl>() {

    private var mAdapter: InputAdapter? = null

    override fun initViewModel(): Class<BindBankVMImpl> {
        return BindBankVMImpl::class.java
    }

    override fun initViewAndData() {
        // initView runs first so mAdapter exists when initContent yields rows; the observer skips
        // updates while mAdapter is null.
        initView()
        mViewModel?.initContent()
    }

    override fun bindData() {
        super.bindData()
        mViewModel?.contentValue?.observe(this, Observer { list ->
            mAdapter?.replaceList(list)
        })
    }

    /**
     * 初始化界面
     */
    private fun initView() {
        mAdapter = InputAdapter(this)
        list_info.layoutManager = LinearLayoutManager(this)
        list_info.adapter = mAdapter

        btn_finish.setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bind_bank
    }

    companion object {
        fun openActivity(context: Context) {
            val intent = Intent(context, BindBankActivity::class.java)
            context.startActivity(intent)
        }
    }
}
