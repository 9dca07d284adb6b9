/*
 * Collects a free-text complaint for one waybill id and submits it through ComplaintVMImpl. The id
 * arrives as the "ID" extra set by openActivity. Tapping submit checks the text, shows a loading
 * dialog and calls submit. The view model's errorValue stream then closes the dialog and shows a
 * message.
 */
package com.vellario.tms.ui.waybill.widget

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.vellario.common.base.BaseActivity
import com.vellario.tms.R
import com.vellario.tms.ui.waybill.viewmodel.impl.ComplaintVMImpl
import com.qcloud.qclib.beans.LoadResBean
import com.qcloud.qclib.toast.QToast
import com.qcloud.qclib.utils.StringUtil
import kotlinx.android.synthetic.main.activity_complaint_waybill.*

class ComplaintActivity : BaseActivity<ComplaintVMImpl>() {


    companion object {
        fun openActivity(context: Context, id: String) {
            val intent = Intent(context, ComplaintActivity::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }

    private var content = ""

    override fun initViewModel() = ComplaintVMImpl::class.java

    override fun initViewAndData() {
        // A missing "ID" extra becomes an empty string; if mViewModel is null the assignment is
        // skipped.
        mViewModel?.id = intent?.getStringExtra("ID") ?: ""

        initView()
    }

    override fun bindData() {
        super.bindData()

        // Each result closes the loading dialog opened on submit and toasts its message; only when
        // isHandle is true does the screen finish, otherwise the user can edit and retry.
        mViewModel?.errorValue?.observe(this, Observer<LoadResBean> {
            stopLoadingDialog()

            QToast.show(this, it.message)

            if (it.isHandle) finish()
        })

    }

    private fun initView() {
        btn_submit.setOnClickListener {
            if (check()) {
                startLoadingDialog()
                mViewModel?.submit(content)
            }
        }
    }

    private fun check(): Boolean {
        // check refreshes the content field from the input before submit reads it, so it must run
        // first. Null text is read as an empty string, and blank text is rejected with a toast.
        content = et_content.text?.toString() ?: ""
        if (StringUtil.isBlank(content)) {
            QToast.show(this, "请输入投诉内容")
            return false
        }
        return true

    }

    override fun getLayoutId() = R.layout.activity_complaint_waybill
}
